#!/usr/bin/env bash
# Builds the stand-in native libraries of the Draretra client (stubs/native) into target/native.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out="$base/target/native"
jdk=${JDK_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
inc=(-I"$jdk/include" -I"$jdk/include/linux")
gcc -shared -fPIC -O2 "${inc[@]}" -o "$out/libdraretra_jni.so" "$base/stubs/native/draretra_jni.c"
gcc -shared -fPIC -O2 -o "$out/libdraretra_sqlite_functions.so" "$base/stubs/native/draretra_library.c"
gcc -shared -fPIC -O2 -o "$out/libdraretra_client_api.so" "$base/stubs/native/draretra_library.c"
