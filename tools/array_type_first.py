#!/usr/bin/env python3
"""Gives the arrays in an .ap_ the type id 0x01 that R.java holds for them.

Debian's aapt always puts the attr type first (0x7f01....), so it cannot take the arrays' ids
from public.xml. It gives them type 0x02 instead; this swaps the two types' ids and names in
resources.arsc. No compiled XML refers to an array or an app attr, so nothing else changes.
Usage: array_type_first.py FILE.ap_
"""
import struct
import sys
import zipfile

ATTR, ARRAY = 1, 2
SWAP = {ATTR: ARRAY, ARRAY: ATTR}


def patch(arsc):
    d = bytearray(arsc)
    pkg = struct.unpack_from('<H', d, 2)[0]
    pkg += struct.unpack_from('<I', d, pkg + 4)[0]  # past the global string pool
    header_size, pkg_size = struct.unpack_from('<HI', d, pkg + 2)
    pool = pkg + struct.unpack_from('<I', d, pkg + 268)[0]
    offsets = pool + struct.unpack_from('<H', d, pool + 2)[0]
    first, second = struct.unpack_from('<II', d, offsets)
    struct.pack_into('<II', d, offsets, second, first)
    chunks, at = [], pkg + header_size
    while at < pkg + pkg_size:
        kind, _, size = struct.unpack_from('<HHI', d, at)
        chunk = d[at:at + size]
        if kind in (0x0201, 0x0202) and chunk[8] in SWAP:
            chunk[8] = SWAP[chunk[8]]
        chunks.append((kind, chunk))
        at += size
    pools = [c for k, c in chunks if k == 0x0001]
    types = sorted((c for k, c in chunks if k != 0x0001), key=lambda c: c[8])
    return bytes(d[:pkg + header_size]) + b''.join(bytes(c) for c in pools + types) + bytes(d[pkg + pkg_size:])


def main(path):
    with zipfile.ZipFile(path) as src:
        items = [(info, src.read(info)) for info in src.infolist()]
    with zipfile.ZipFile(path, 'w') as out:
        for info, data in items:
            out.writestr(info, patch(data) if info.filename == 'resources.arsc' else data)


if __name__ == '__main__':
    main(sys.argv[1])
