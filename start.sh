#!/usr/bin/env bash
# Starts the stand-in server with the built plugin, in plugins/ under the current folder:
# ./start.sh [--without <plugin>]... < script
set -eu
here=$(cd "$(dirname "$0")" && pwd)
. "$here/jdk.sh"
exec java --enable-native-access=ALL-UNNAMED -jar "$here/stubs/target/polaroidmail-stubs-1.0.0-server.jar" \
    "$here/plugin/target/PolaroidMail.jar" "$@"
