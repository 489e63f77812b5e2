#!/usr/bin/env python3
"""Packs pages/ into the html bundle src/main/assets/CWSDK/Html/<NAME>.

HtmlHandle takes the bundle's file name as the name of the folder it unpacks to, so every entry
sits under a top folder of that same name, with a version.txt listing the pages (comma-separated,
no spaces or newline). Run from anywhere: python3 src/main/html/make_zip.py
"""
import os
import zipfile

NAME = "fjd_html_1.zip"
PAGES = ["Notice.html", "Kefu.html"]

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, "..", "assets", "CWSDK", "Html", NAME)
with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
    def add(name, data):
        info = zipfile.ZipInfo(NAME + "/" + name, date_time=(2024, 1, 1, 0, 0, 0))
        info.compress_type = zipfile.ZIP_DEFLATED
        z.writestr(info, data)
    add("version.txt", ",".join(PAGES).encode("utf-8"))
    for page in PAGES:
        with open(os.path.join(here, "pages", page), "rb") as f:
            add(page, f.read())
print(out)
