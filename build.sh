#!/usr/bin/env bash
# Builds the stand-in server (stubs/) and the plugin, and runs every test: ./build.sh [maven options]
set -eu
cd "$(dirname "$0")"
. ./jdk.sh
exec mvn -B -ntp verify "$@"
