#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources.

Maven copies the AARs to target/aar (target/aar-test for the tests'); this script unpacks them and
- puts each AAR's classes.jar (and libs/*.jar) on the classpath by unpacking it into
  target/classes (target/test-classes for test AARs);
- compiles src/main/res together with every AAR's res/ with Debian's aapt, after the few
  changes that aapt, older than the AARs, needs; it writes R for the app's packages and for
  every library package, and the resource table target/app.ap_;
- writes com/android/tools/test_config.properties, through which Robolectric finds them.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_PACKAGE = "cn.melvavel.im"
OWN_PACKAGES = ["com.melvavel.im.chat", "com.melvavel.base", "com.melvavel.imsdk.contact"]


def unpacked(folder):
    """Unpacks each AAR of target/FOLDER into target/FOLDER/NAME/ and returns those folders."""
    path = os.path.join(TARGET, folder)
    names = sorted(f for f in os.listdir(path) if f.endswith(".aar")) if os.path.isdir(path) else []
    for name in names:
        into = os.path.join(path, name[:-4])
        if not os.path.isdir(into):
            with zipfile.ZipFile(os.path.join(path, name)) as z:
                z.extractall(into)
    return [os.path.join(path, name[:-4]) for name in names]


def unpack_classes(aar, into):
    jars = [os.path.join(aar, "classes.jar")]
    libs = os.path.join(aar, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(into, [n for n in z.namelist() if not n.startswith("META-INF/")])


def macros(res):
    found = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml"):
                text = open(os.path.join(root, f), encoding="utf-8").read()
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    found[name] = value.strip()
    return found


def too_new(folder):
    return any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 30 for q in folder.split("-")[1:])


def patch(text, folder, macro_values):
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macro_values[m.group(1)], text)
    if folder.startswith("values"):
        text = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr\b[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
        text = re.sub(r'<dimen name="m3_fab_corner_size">([^<]*)</dimen>',
                      r'<item type="dimen" format="fraction" name="m3_fab_corner_size">\1</item>', text)
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    if folder.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(aar, into):
    res = os.path.join(aar, "res")
    if not os.path.isdir(res):
        return None
    macro_values = macros(res)
    for folder in sorted(os.listdir(res)):
        if too_new(folder):
            continue
        src, dst = os.path.join(res, folder), os.path.join(into, folder)
        os.makedirs(dst, exist_ok=True)
        for f in os.listdir(src):
            if f.endswith(".xml"):
                text = open(os.path.join(src, f), encoding="utf-8").read()
                open(os.path.join(dst, f), "w", encoding="utf-8").write(patch(text, folder, macro_values))
            else:
                shutil.copy(os.path.join(src, f), dst)
    return into


def package_of(aar):
    manifest = open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def main():
    aars, test_aars = unpacked("aar"), unpacked("aar-test")
    stamp = os.path.join(TARGET, "android-libs.stamp")
    listing = "\n".join(aars + test_aars)
    lib_res = os.path.join(TARGET, "aar-res")
    if not os.path.isfile(stamp) or open(stamp).read() != listing:
        shutil.rmtree(lib_res, ignore_errors=True)
        for aar in aars:
            unpack_classes(aar, os.path.join(TARGET, "classes"))
            copy_res(aar, os.path.join(lib_res, os.path.basename(aar)))
        for aar in test_aars:
            unpack_classes(aar, os.path.join(TARGET, "test-classes"))
        open(stamp, "w").write(listing)

    packages = OWN_PACKAGES + sorted({package_of(a) for a in aars} - {APP_PACKAGE})
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "app.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
               "-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(packages),
               "-S", os.path.join(ROOT, "src/main/res")]
    for aar in aars:
        res = os.path.join(lib_res, os.path.basename(aar))
        if os.path.isdir(res):
            command += ["-S", res]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    if subprocess.run(command).returncode:
        sys.exit("aapt failed")

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\n"
                f"android_resource_apk={apk}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
