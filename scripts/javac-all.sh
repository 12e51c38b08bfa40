#!/bin/bash
# Development aid: compiles all of src/main/java and stubs/java with javac alone (no excludes) and
# writes the errors to <build dir>/jc.err. The build dir is $BUILD (default target); with -r it first
# runs `mvn generate-sources` there (needed after a change to res/, the manifest or the AARs).
cd "$(dirname "$0")/.."
B="${BUILD:-target}"
if [ "${1:-}" = "-r" ] || [ ! -d "$B/generated-sources/r" ]; then
  mvn -q generate-sources -DbuildDir="$(realpath -m "$B")" >/dev/null || { echo "generate-sources failed"; exit 1; }
fi
if [ ! -s "$B/compile-cp.txt" ]; then
  mvn -q dependency:build-classpath -DbuildDir="$(realpath -m "$B")" -Dmdep.outputFile="$(realpath -m "$B")/compile-cp.txt" >/dev/null
fi
CP="$(tr ':' '\n' < "$B/compile-cp.txt" | grep -vE '/(junit|hamcrest|robolectric/(robolectric|junit|shadows|sandbox|resources|pluginapi|annotations|utils|plugins|nativeruntime|shadowapi))' | paste -sd:):$B/classes"
rm -rf "$B/jc"; mkdir -p "$B/jc"
find src/main/java stubs/java "$B/generated-sources/r" -name '*.java' > "$B/jc.list"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$B/jc" -cp "$CP" @"$B/jc.list" 2> "$B/jc.err"
echo "errors: $(grep -c 'error:' "$B/jc.err") (see $B/jc.err)"
