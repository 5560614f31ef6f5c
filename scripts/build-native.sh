#!/bin/bash
# Builds the stand-in seed/key library (stubs/native) that SecurityAccess loads with
# System.loadLibrary("bralalor_algorithm_native"). Called from pom.xml; can be run by hand too:
#   scripts/build-native.sh BASEDIR OUTDIR      -> OUTDIR/libbralalor_algorithm_native.so
# Needs gcc and a JDK (jni.h). JAVA_HOME, when unset, is taken from the javac on the PATH.
set -euo pipefail
BASE=$1; OUT=$2
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
SRC="$BASE/stubs/native/bralalor_algorithm_native.c"
LIB="$OUT/libbralalor_algorithm_native.so"
mkdir -p "$OUT"
[ -f "$LIB" ] && [ "$LIB" -nt "$SRC" ] && exit 0
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$LIB" "$SRC"
