#!/bin/sh
# Builds the stand-in native library libnotes.so (for obmerix.util.JNAUtils) into the given directory.
# Usage: stubs/native/build.sh <output-dir>
set -e
OUT="${1:?usage: build.sh <output-dir>}"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -o "$OUT/libnotes.so" "$(dirname "$0")/notes.c"
