#!/bin/bash
# Puts ffmpeg and sox where the app runs them on a device: /data/data/<package>/.
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=/data/data/com.obmebex.actionmoviecreaterfx
mkdir -p "$dir"
ln -sfn "$here/stubs/ffmpeg" "$dir/ffmpeg"
ln -sfn /usr/bin/sox "$dir/sox"
# The app makes them executable with the device's chmod before it renders.
mkdir -p /system/bin
ln -sfn "$(command -v chmod)" /system/bin/chmod
