#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource in res/
the id that the first commit's R.java holds. Run it after adding or removing a resource."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/lk/kbl/pay/R.java'), encoding='utf-8').read()

ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, value in re.findall(r'public static final int (\w+)=(0x[0-9a-f]+);', block.group(2)):
        ids[(block.group(1), name)] = value

defined = set()
used_ids = set()
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'attr': 'attr'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        if kind == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for tag, name in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr)\s+name="([^"]+)"', text):
                defined.add((value_tags[tag], name.replace('.', '_')))
        else:
            defined.add((kind, f.split('.')[0]))
        used_ids.update(re.findall(r'@\+id/(\w+)', text))

defined.update(('id', i) for i in used_ids)
missing = sorted(d for d in defined if d not in ids)
if missing:
    sys.exit('not in R.java: %s' % missing)

with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(used_ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
    out.write('</resources>\n')
