#!/usr/bin/env bash
# Copies the app's sources (src/main/java) to <target>/app-src, leaving out each file named in
# excluded-sources.txt (one path a line, relative to src/main/java; '#' starts a comment).
# Those are the first commit's files that do not compile yet; every other file is compiled.
# Usage: app-sources.sh <target dir> <project dir>
set -euo pipefail
T=$1 P=$2
rm -rf "$T/app-src" && mkdir -p "$T/app-src"
cp -r "$P/src/main/java/." "$T/app-src/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$P/excluded-sources.txt" | while read -r f; do
  if [ -n "$f" ]; then rm -f "$T/app-src/$f"; fi
done
echo "app sources: $(find "$T/app-src" -name '*.kt' -o -name '*.java' | wc -l) files compiled"
