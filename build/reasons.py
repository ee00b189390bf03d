#!/usr/bin/env python3
"""Developer tool, not part of the build: for each file that build/leftout.sh lists, names what it misses
(from build/javac-all.sh's errors), as README lines.  usage: build/reasons.py javac-all-output leftout-list"""
import re, sys, collections
errs = open(sys.argv[1], encoding="utf-8", errors="replace").read().splitlines()
miss = collections.defaultdict(collections.Counter)
for i, line in enumerate(errs):
    m = re.match(r"^(\S+\.java):\d+: error: (.*)", line)
    if not m:
        continue
    f, msg = m.groups()
    sym = None
    if msg.startswith("cannot find symbol"):
        for nxt in errs[i + 1:i + 5]:
            s = re.search(r"symbol:\s+(class|variable|method) (\w+)", nxt)
            if s:
                sym = s.group(2) if s.group(1) == "class" else None
                if s.group(1) != "class":
                    loc = next((re.search(r"location: (?:class|variable \w+ of type|interface) ([\w.]+)", n) for n in errs[i + 1:i + 6] if "location:" in n), None)
                    sym = (loc.group(1).split(".")[-1] + " members") if loc else "members"
                break
        sym = sym or "symbols"
        if sym.split(" ")[0] in ("id", "layout", "drawable", "color", "string", "menu", "style", "raw", "R"):
            sym = "jalvolix.app.R"
        if sym == f.rsplit("/", 1)[-1][:-5] + " members":
            continue
    elif "does not exist" in msg:
        sym = msg.split("package ")[-1].split(" does")[0]
    else:
        sym = "duplicate members (split class)" if "already defined" in msg else msg[:40]
    miss[f][sym] += 1
for f in sys.stdin.read().split() if len(sys.argv) < 3 else open(sys.argv[2]).read().split():
    if re.search(r"\.\d+\.java$", f):
        continue
    c = miss.get(f)
    why = ", ".join(k for k, _ in c.most_common(5)) if c else "uses files left out"
    print("- `%s`: needs %s" % (f.replace("src/main/java/", ""), why))
