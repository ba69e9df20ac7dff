#!/usr/bin/env bash
# Builds the resource table (target/resources.ap_) and com.dranovel.phiaccount.R with aapt,
# pinning every resource that src/main/res defines to the number the sport package's R.java gives it.
# Usage: bash build/aapt.sh <framework-res.apk>
set -euo pipefail
fw=$1
cd "$(dirname "$0")/.."
out=target/aapt
rm -rf "$out" target/generated-sources/r
mkdir -p "$out/probe" "$out/public/values" target/generated-sources/r
manifest=src/main/AndroidManifest.xml
# 1. The names res defines.
aapt package -m -J "$out/probe" -M "$manifest" -S src/main/res -I "$fw"
# 2. public.xml: R.java's number for each name that both know.
python3 - "$out/probe" src/main/java/com/quarinor/mobilecbb/sport/R.java > "$out/public/values/public.xml" <<'PY'
import os, re, sys
def read(path):
    out, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable':
            out[(kind, m.group(1))] = int(m.group(2), 0)
    return out
probe = {}
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        probe.update(read(os.path.join(root, f)))
given = read(sys.argv[2])
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for (kind, name) in sorted(probe):
    if (kind, name) in given:
        if kind == 'id':
            print('    <item type="id" name="%s"/>' % name)
        print('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, given[(kind, name)]))
print('</resources>')
PY
# 3. The resource table and the account library's R, with the same numbers.
aapt package -f --auto-add-overlay -M "$manifest" -S "$out/public" -S src/main/res -I "$fw" \
    -F target/resources.ap_ -J target/generated-sources/r --custom-package com.dranovel.phiaccount
