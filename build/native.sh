#!/bin/bash
# generate-sources step: builds the stand-in for the app's native library (stubs/kophrase.c) into target/native,
# which surefire's argLine puts on java.library.path.
set -euo pipefail
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/kophrase.c -o target/native/libkophrase.so
