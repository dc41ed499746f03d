#!/usr/bin/env python3
"""Build step for Maven (exec-maven-plugin, generate-sources): the part of an Android build that Maven lacks.

Unpacks the AARs listed in target/aars.txt (classes.jar and libs/*.jar into target/classes, res/ into a
copy that Debian's aapt can read), links the app's resources with theirs against framework-res.apk,
writes R.java for the app and for each library package, and the test_config.properties that Robolectric reads.
"""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
aars = [p for p in open(os.path.join(target, 'aars.txt')).read().strip().split(os.pathsep) if p]
work = os.path.join(target, 'aar')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(classes, exist_ok=True)

known_attrs = None


def framework_attrs():
    global known_attrs
    if known_attrs is None:
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        known_attrs = set(re.findall(r'android:attr/(\w+)', out))
    return known_attrs


def version_qualifier(name):
    m = re.search(r'-v(\d+)$', name)
    return int(m.group(1)) if m else 0


def fix_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    return text


def drop_unknown_android_attrs(text):
    attrs = framework_attrs()
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in attrs else '', text)
    # <item name="android:x"> and <attr name="android:x"/> for attributes that framework-res lacks
    text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: m.group(0) if m.group(1) in attrs else '', text)
    text = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in attrs else '', text)
    return text


def prepare_res(src, dst):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith('values'):
            for f in os.listdir(os.path.join(src, folder)):
                text = open(os.path.join(src, folder, f), encoding='utf-8').read()
                macros.update(dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text)))
    for folder in os.listdir(src):
        if version_qualifier(folder) >= 31:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            if not f.endswith('.xml'):
                shutil.copy(path, os.path.join(dst, folder, f))
                continue
            text = open(path, encoding='utf-8').read()
            for _ in range(5):
                text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            if folder.startswith('values'):
                text = fix_values(text, macros)
            else:
                text = text.replace('"@id/', '"@+id/')
            text = drop_unknown_android_attrs(text)
            open(os.path.join(dst, folder, f), 'w', encoding='utf-8').write(text)


libraries = []  # (package, R.txt path, res dir)
for aar in aars:
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    if not os.path.exists(os.path.join(out, '.done')):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + [os.path.join(out, 'libs', j) for j in (os.listdir(os.path.join(out, 'libs')) if os.path.isdir(os.path.join(out, 'libs')) else [])]:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.startswith('META-INF/') and not member.endswith('.kotlin_module'):
                            continue
                        z.extract(member, classes)
        if os.path.isdir(os.path.join(out, 'res')):
            prepare_res(os.path.join(out, 'res'), os.path.join(out, 'res-aapt'))
        open(os.path.join(out, '.done'), 'w').close()
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, 'res-aapt')
    libraries.append((package, os.path.join(out, 'R.txt'), res if os.path.isdir(res) else None))

os.makedirs(gen, exist_ok=True)
symbols = os.path.join(target, 'aapt-symbols')
os.makedirs(symbols, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(base, 'src/main/res')]
for _, _, res in libraries:
    if res:
        command += ['-S', res]
command += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', symbols, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(command, check=True)

# The app's ids, by type and name, for the library R classes.
app_values = {}
for line in open(os.path.join(symbols, 'R.txt')):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    app_values[(rtype, name)] = (kind, value)

app_package = re.search(r'package="([^"]+)"', open(os.path.join(base, 'src/main/AndroidManifest.xml')).read()).group(1)
written = {app_package}
for package, rtxt, _ in libraries:
    if package in written or not os.path.exists(rtxt):
        continue
    written.add(package)
    types = {}
    for line in open(rtxt):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, _ = parts
        if (rtype, name) in app_values:
            types.setdefault(rtype, []).append((name,) + app_values[(rtype, name)])
    # Core reads this index on SDK 31+; framework-res 29 has no lStar, so it points at app:lStar.
    if ('styleable', 'ColorStateListItem_lStar') in app_values and 'styleable' in types:
        types['styleable'].append(('ColorStateListItem_android_lStar',) + app_values[('styleable', 'ColorStateListItem_lStar')])
    path = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as out:
        out.write(f'package {package};\n\npublic final class R {{\n')
        for rtype, entries in sorted(types.items()):
            out.write(f'  public static final class {rtype} {{\n')
            for name, kind, value in entries:
                out.write(f'    public static {kind} {name} = {value};\n')
            out.write('  }\n')
        out.write('}\n')

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as out:
    out.write(f'android_merged_manifest={os.path.join(base, "src/main/AndroidManifest.xml")}\n')
    out.write(f'android_resource_apk={os.path.join(target, "resources.ap_")}\n')
    out.write(f'android_custom_package={app_package}\n')
