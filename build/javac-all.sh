#!/usr/bin/env bash
# Developer check, not part of the build: compiles every source file (the left-out ones too, piece files A.N.java
# excepted) against the build's class path, so each error in the tree shows. Run `mvn -q generate-sources` first;
# with a build directory of your own: `mvn -q -Dbuild.dir=DIR generate-sources` and BUILD_DIR=DIR.
#   build/javac-all.sh [out-dir]   -> errors on stdout
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:-$(mktemp -d)}; mkdir -p "$out"
B=${BUILD_DIR:-target}
[ -f "$B/cp.txt" ] || mvn -q -Dbuild.dir="$(realpath -m "$B")" dependency:build-classpath -Dmdep.outputFile="$(realpath -m "$B")/cp.txt" >/dev/null
find src/main/java $(ls -d stubs/java 2>/dev/null) "$B/generated-sources/r" -name '*.java' | grep -vE '\.[0-9]+\.java$' > "$out/files.txt"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -proc:none \
  -cp "$(cat "$B/cp.txt"):$B/classes" -d "$out/classes" @"$out/files.txt" 2>&1
