#!/usr/bin/env bash
# Developer helper: compiles src/main, stubs and src/test with javac into a scratch folder and lists the errors.
# Needs one `mvn -B generate-sources` first (for $T/aar-classes and the generated R).
set -u
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}
[ -f $T/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=$T/cp.txt -Dmdep.includeScope=test >/dev/null
out=$(mktemp -d)
find src/main/java stubs/java $T/generated-sources/r ${WITH_TESTS:+src/test/java stubs/server} -name '*.java' > "$out/files"
javac -nowarn -Xmaxerrs 5000 -encoding UTF-8 --release 17 -d "$out" -cp "$T/aar-classes:$(cat $T/cp.txt)" @"$out/files" 2>&1 | grep -E '^(src|stubs)/.*error:' | sort
rm -rf "$out"
