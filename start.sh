#!/usr/bin/env bash
# Starts the stand-in server with the built plugin: ./start.sh [--without <Plugin>]... < script
set -eu
cd "$(dirname "$0")"
. ./jdk.sh
exec java --enable-native-access=ALL-UNNAMED -jar stubs/target/polaroidmail-stubs-1.0.0-server.jar plugin/target/PolaroidMail.jar "$@"
