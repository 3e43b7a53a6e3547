#!/usr/bin/env python3
# Maintenance tool (not run by the build): after adding/changing a library, run
#   python3 scripts/align-versions.py      (~5 min)   and commit pom.xml.
# Maven takes the nearest version and fails on AndroidX's hard ranges ([2.10.0]); Gradle takes the
# highest and aligns atomic groups. Many POMs name an AAR without <type>aar</type> (Maven then wants a
# .jar that does not exist). This rewrites the two <!-- ALIGN:BEGIN/END --> blocks of pom.xml: pins
# (+ exclusions of such AARs) in dependencyManagement, and those AARs re-added as type aar.
import os, re, subprocess, sys
from functools import cmp_to_key
proj = sys.argv[1] if len(sys.argv) > 1 else "."
BLOCK = re.compile(r"(<!-- ALIGN:BEGIN -->).*?(\n\s*<!-- ALIGN:END -->)", re.S)
template = BLOCK.sub(r"\1\2", open(os.path.join(proj, "pom.xml")).read())
assert len(BLOCK.findall(template)) == 2
ATOMIC = {g: None for g in ["androidx.lifecycle", "androidx.activity", "androidx.fragment", "androidx.work",
          "androidx.savedstate", "androidx.arch.core", "androidx.room", "androidx.tracing"]}
ATOMIC.update({"androidx.core": {"core", "core-ktx"}, "androidx.annotation": {"annotation", "annotation-jvm"},
               "androidx.collection": {"collection", "collection-jvm", "collection-ktx"},
               "org.jetbrains.kotlinx": {"kotlinx-coroutines-core", "kotlinx-coroutines-core-jvm",
                                         "kotlinx-coroutines-android", "kotlinx-coroutines-play-services"}})
dm = template.split("<dependencyManagement>")[1].split("</dependencyManagement>")[0]
FIXED = set(re.findall(r"<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>", dm))  # hand-managed
ART = r"([\w.\-]+):([\w.\-]+):(aar|jar|pom):"
def vkey(v):
    r = []
    for p in re.split(r"[.\-]", v.strip("[]() ")):
        m = re.match(r"(alpha|beta|rc)(\d*)$", p)
        r.append((2, int(p), "") if p.isdigit() else (0, "abr".index(m.group(1)[0]) * 999 + int(m.group(2) or 0), "")
                 if m else (1, 0, p))
    return r
def vmax(vs): return max(vs, key=cmp_to_key(lambda x, y: (vkey(x) > vkey(y)) - (vkey(x) < vkey(y))))
def clean(v): return v.strip("[]()").split(",")[0].strip()
def aligned(g, a): return g in ATOMIC and (ATOMIC[g] is None or a in ATOMIC[g])
managed, excl, extra = {}, {}, set()
tmp = os.path.join(proj, ".align-pom.xml")
def write(path):
    pins = "".join(f"\n      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   + ("" if t == "jar" else f"<type>{t}</type>") + ("<exclusions>" + "".join(
                       f"<exclusion><groupId>{x}</groupId><artifactId>{y}</artifactId></exclusion>"
                       for x, y in sorted(excl[(g, a, t)])) + "</exclusions>" if excl.get((g, a, t)) else "")
                   + "</dependency>" for (g, a, t), v in sorted(managed.items()))
    deps = "".join(f"\n    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><type>aar</type></dependency>"
                   for g, a in sorted(extra))
    it = iter([pins, deps])
    open(path, "w").write(BLOCK.sub(lambda m: m.group(1) + next(it) + m.group(2), template))
def tree():
    write(tmp)
    r = subprocess.run(["mvn", "-B", "-q", "-f", tmp, "dependency:tree", "-Dverbose", "-DoutputFile=target/align.txt"],
                       cwd=proj, capture_output=True, text=True)
    return r.returncode, r.stdout + r.stderr, open(os.path.join(proj, "target/align.txt")).read() if r.returncode == 0 else ""
def selected(text):
    return {m.groups()[:3]: m.group(4) for m in (re.search(ART + r"([\w.\-]+):\w+", l)
            for l in text.splitlines() if "omitted" not in l) if m}
for rnd in range(60):   # 1. raise pins until nothing is downgraded and every file resolves
    rc, out, text = tree()
    req = {}
    if rc:
        m = re.search(r"Could not resolve version conflict among \[(.*?)\] -> \[Help", out, re.S)
        if not m: sys.exit(out[-4000:])
        for g, a, t, v in re.findall(ART + r"(\[[^\]]*\]|[\w.\-]+)", m.group(1)):
            req.setdefault((g, a, t), set()).add(clean(v))
    for line in text.splitlines():
        m = re.search(ART + r"([\w.\-]+):\w+", line)
        if m:
            vs = req.setdefault(m.groups()[:3], set()); vs.add(m.group(4))
            vs.update(clean(x) for x in re.findall(r"managed from (\[[^\]]*\]|[\w.\-]+)", line))
            vs.update(re.findall(r"omitted for conflict with ([\w.\-]+)", line))
    want = {k: vmax(list(vs) + ([managed[k]] if k in managed else [])) for k, vs in req.items()}
    by_ga, by_g = {}, {}
    for (g, a, t), v in want.items():
        by_ga.setdefault((g, a), []).append(v)
        if aligned(g, a): by_g.setdefault(g, []).append(v)
    changed = False
    for (g, a, t), v in want.items():
        best = vmax(by_ga[(g, a)] + (by_g[g] if aligned(g, a) else []))
        if (g, a) not in FIXED and (len(req[(g, a, t)]) > 1 or len(by_ga[(g, a)]) > 1 or best != v
                                    or (g, a, t) in managed) and managed.get((g, a, t)) != best:
            managed[(g, a, t)] = best; changed = True; print(f"pin {g}:{a}:{t} {best}")
    if rc or changed: continue
    r = subprocess.run(["mvn", "-B", "-q", "-f", tmp, "dependency:resolve"], cwd=proj, capture_output=True, text=True)
    m = re.search(r"could not be resolved: (.*?): (?:Could not find|\S+ was not found)", r.stdout + r.stderr)
    missing = set(re.findall(r"([\w.\-]+):([\w.\-]+):jar:", m.group(1))) if m else set()
    if r.returncode and not missing: sys.exit((r.stdout + r.stderr)[-4000:])
    if not missing: break
    stack = []
    for line in text.splitlines():
        m = re.search(ART + r"[\w.\-]+", line)
        if not m: continue
        depth = (len(line) - len(line.lstrip("|+-\\ ("))) // 3
        del stack[depth:]; stack.append(m.groups())
        if m.groups()[:2] in missing and m.group(3) == "jar" and depth:
            p = stack[depth - 1]
            excl.setdefault(p, set()).add(m.groups()[:2]); extra.add(m.groups()[:2])
            managed.setdefault(p, want.get(p) or vmax(list(req[p])))
            managed.setdefault(m.groups()[:2] + ("aar",), want[m.groups()])
            print(f"{m.group(1)}:{m.group(2)} is an AAR named as jar under {':'.join(p)}: excluded, added as aar")
else:
    sys.exit("did not converge")
goal, full = selected(text), dict(managed)   # 2. prune what does not change the resolved graph
def same(pins):
    global managed
    managed = pins; rc, _, t = tree(); return rc == 0 and selected(t) == goal
keep = {k: v for k, v in full.items() if not (k[2] == "jar" and k[:2] in extra)}
keys = sorted(k for k in keep if not excl.get(k))
chunks = [keys[i:i + 8] for i in range(0, len(keys), 8)]
while chunks:
    c = chunks.pop(0); trial = {k: v for k, v in keep.items() if k not in c}
    if same(trial): keep = trial
    elif len(c) > 1: chunks[:0] = [c[:len(c) // 2], c[len(c) // 2:]]
if not same(keep): keep = full
for k in sorted(extra):
    extra.discard(k)
    if not same(keep): extra.add(k)
managed = keep; os.remove(tmp); write(os.path.join(proj, "pom.xml"))
print(f"{len(managed)} pins (of {len(full)}), {len(extra)} AARs added; pom.xml rewritten")
