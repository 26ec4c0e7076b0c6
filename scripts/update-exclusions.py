#!/usr/bin/env python3
"""Shrinks excluded-sources.txt to the files that really fail: puts every listed file back,
compiles, and lists again only the files that the compiler reports errors in; repeats until
the build compiles. Usage: scripts/update-exclusions.py [--keep FILE...]  (run from the root;
files given with --keep stay listed whatever the compiler says)."""
import re, shutil, subprocess, sys

LIST = "excluded-sources.txt"
ROOT = "src/main/java/"
keep = set(sys.argv[sys.argv.index("--keep") + 1:]) if "--keep" in sys.argv else set()
head = [l for l in open(LIST) if l.startswith("#")]

def write(files):
    with open(LIST, "w") as f:
        f.writelines(head)
        f.writelines(p + "\n" for p in sorted(files))

def failing():
    # classes of an earlier build would stand in for a file that is now left out
    for d in ("target/kotlin-classes", "target/classes/com/raldeto"):
        shutil.rmtree(d, ignore_errors=True)
    out = subprocess.run(["mvn", "-B", "-o", "compile"], capture_output=True, text=True).stdout
    bad = set()
    for m in re.finditer(r"(?:ERROR|error:?)\]?\s*(?:file://)?\S*?/app-src/(\S+?\.(?:kt|java))", out):
        bad.add(m.group(1))
    if "BUILD SUCCESS" not in out and not bad:
        sys.stdout.write(out[-5000:])
        sys.exit("build failed outside the app's sources")
    return bad

excluded = set(keep)
for round_ in range(30):
    write(excluded)
    bad = failing()
    print(f"round {round_}: {len(bad)} failing files", flush=True)
    if not bad:
        break
    excluded |= bad
write(excluded)
print(f"{len(excluded)} files excluded")
