#!/usr/bin/env bash
# Compiles the whole tree, the files the pom leaves out included, and prints javac's errors
# grouped by file, with a count per file at the end. Never fails on a compile error.
# SKIP_PREP=1 reuses target/ from an earlier run (the AARs' classes, R and the class path).
set -uo pipefail
cd "$(dirname "$0")/.."
if [ -z "${SKIP_PREP:-}" ] || [ ! -f target/classpath.txt ]; then
  mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null || exit 1
fi
out=$(mktemp -d)
find src/main/java target/generated-sources/r -name '*.java' > "$out/sources.txt"
[ -d stubs ] && find stubs -name '*.java' >> "$out/sources.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -Xlint:none \
  -cp "target/classes:$(cat target/classpath.txt)" -d "$out/classes" @"$out/sources.txt" \
  > "$out/javac.log" 2>&1
python3 - "$out/javac.log" <<'PY'
import re, sys, collections
groups = collections.OrderedDict()
current = None
for line in open(sys.argv[1], encoding='utf-8', errors='replace'):
    m = re.match(r'^(\S+\.java):\d+: error:', line)
    if m:
        current = m.group(1)
        groups.setdefault(current, []).append(line)
    elif re.match(r'^\d+ errors?$', line.strip()) or line.startswith('warning:') or line.startswith('Note:'):
        current = None
    elif current:
        groups[current][-1] += line
for f in sorted(groups):
    print('== %s (%d)' % (f, len(groups[f])))
    for e in groups[f]:
        sys.stdout.write(e)
print('== per file')
for f in sorted(groups, key=lambda f: -len(groups[f])):
    print('%6d %s' % (len(groups[f]), f))
print('%d errors in %d files' % (sum(len(v) for v in groups.values()), len(groups)))
PY
rm -rf "$out"
exit 0
