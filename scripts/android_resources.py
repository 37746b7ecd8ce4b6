#!/usr/bin/env python3
"""The Android half of the Maven build (run by maven-antrun-plugin in generate-sources).

1. Unpacks every AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
   libs/*.jar go into target/classes (so they are on the compile and test class path), its
   res/ is copied and mended for Debian's aapt (aapt1).
2. Makes the framework APK that aapt links against from android-all 14's resources.
3. Links src/main/res with the AAR resources: com.bean.client.R and the AAR packages' R classes
   go to target/generated-sources/aapt, the resources APK to target/resources.ap_.
4. Writes com/android/tools/test_config.properties, which tells Robolectric where they are.
5. Copies src/main/java to target/src-filtered, less the files that excluded-sources.txt lists.
"""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
aars = os.path.join(target, 'aars')
work = os.path.join(target, 'aar-unpacked')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'aapt')
framework = os.path.join(target, 'framework', 'framework-res.apk')
ap = os.path.join(target, 'resources.ap_')
MAX_API = 34


def mend_values(text, macros):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', text)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    stamp = os.path.join(out, '.done')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        return out
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    res = os.path.join(out, 'res')
    if os.path.isdir(res):
        for d in os.listdir(res):
            m = re.search(r'-v(\d+)$', d)
            if m and int(m.group(1)) > MAX_API:
                shutil.rmtree(os.path.join(res, d))
        macros = {}
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                    with open(os.path.join(root, f), encoding='utf-8') as fh:
                        for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', fh.read()):
                            macros[m.group(1)] = m.group(2).strip()
        declared = set()
        for root, _, files in os.walk(res):
            for f in files:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(root, f)
                with open(p, encoding='utf-8') as fh:
                    text = fh.read()
                fixed = mend_values(text, macros) if os.path.basename(root).startswith('values') else text
                for name, value in macros.items():
                    fixed = fixed.replace('@macro/' + name, value)
                if fixed != text:
                    with open(p, 'w', encoding='utf-8') as fh:
                        fh.write(fixed)
                if os.path.basename(root).startswith('values'):
                    declared.update(re.findall(r'<item\s+type="id"\s+name="([^"]+)"', fixed))
                    declared.update(re.findall(r'<item\s+name="([^"]+)"\s+type="id"', fixed))
        rtxt = os.path.join(out, 'R.txt')
        if os.path.exists(rtxt):
            with open(rtxt) as fh:
                ids = sorted({l.split()[2] for l in fh if l.startswith('int id ')} - declared)
            if ids:
                os.makedirs(os.path.join(res, 'values'), exist_ok=True)
                with open(os.path.join(res, 'values', 'aar_declared_ids.xml'), 'w') as fh:
                    fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
                    fh.writelines('  <item type="id" name="%s"/>\n' % i for i in ids)
                    fh.write('</resources>\n')
    open(stamp, 'w').close()
    return out


def make_framework():
    jar = os.path.join(target, 'framework', 'android-all-res.jar')
    if os.path.exists(framework) and os.path.getmtime(framework) >= os.path.getmtime(jar):
        return
    with zipfile.ZipFile(jar) as src, zipfile.ZipFile(framework + '.tmp', 'w', zipfile.ZIP_STORED) as dst:
        for info in src.infolist():
            n = info.filename
            if n in ('AndroidManifest.xml', 'resources.arsc') or (n.startswith('res/') and not n.endswith('/')):
                dst.writestr(n, src.read(n))
    os.replace(framework + '.tmp', framework)


def package_of(manifest):
    with open(manifest, encoding='utf-8') as fh:
        m = re.search(r'package="([^"]+)"', fh.read())
    return m.group(1) if m else None


def main():
    os.makedirs(work, exist_ok=True)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(aars)):
        if not aar.endswith('.aar'):
            continue
        out = unpack(os.path.join(aars, aar))
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
            pkg = package_of(os.path.join(out, 'AndroidManifest.xml'))
            if pkg and pkg not in packages:
                packages.append(pkg)
    make_framework()
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages), '-I', framework, '-J', gen, '-F', ap]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as fh:
        fh.write('android_resource_apk=%s\n' % os.path.abspath(ap))
        fh.write('android_merged_manifest=%s\n' % os.path.abspath(os.path.join(base, 'src/main/AndroidManifest.xml')))
        fh.write('android_custom_package=com.bean.client\n')

    src = os.path.join(base, 'src/main/java')
    filtered = os.path.join(target, 'src-filtered')
    shutil.rmtree(filtered, ignore_errors=True)
    with open(os.path.join(base, 'excluded-sources.txt'), encoding='utf-8') as fh:
        excluded = {l.strip() for l in fh if l.strip() and not l.startswith('#')}
    shutil.copytree(src, filtered, ignore=lambda d, names: [
        n for n in names if os.path.relpath(os.path.join(d, n), src) in excluded])


main()
