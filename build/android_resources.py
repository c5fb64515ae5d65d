#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class paths,
compiles the app's and the libraries' resources with Debian's aapt into R classes and a resource
APK, and tells Robolectric where that APK and the manifest are."""
import glob, os, re, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
repo = os.path.expanduser('~/.m2/repository') + os.sep
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def aar_paths(name):
    path = os.path.join(target, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unpack(aar):
    """Unzips an AAR into a folder named after its group, artifact and version."""
    rel = os.path.dirname(aar)[len(repo):] if aar.startswith(repo) else os.path.basename(aar)
    folder = os.path.join(target, 'aars', rel.replace(os.sep, '_'))
    if not os.path.isdir(folder):
        zipfile.ZipFile(aar).extractall(folder)
    return folder


def unpack_classes(folder, into):
    for jar in [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(into, [n for n in z.namelist() if not n.startswith('META-INF/')])


compile_aars = aar_paths('aars-compile.txt')
test_aars = [a for a in aar_paths('aars-test.txt') if a not in compile_aars]

res_dirs, packages = [os.path.join(base, 'src/main/res')], []
for aar in compile_aars:
    folder = unpack(aar)
    unpack_classes(folder, os.path.join(target, 'classes'))
    if os.path.isdir(os.path.join(folder, 'res')):
        res_dirs.append(os.path.join(folder, 'res'))
    manifest = os.path.join(folder, 'AndroidManifest.xml')
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest).read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
for aar in test_aars:
    unpack_classes(unpack(aar), os.path.join(target, 'test-classes'))

r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(os.path.join(base, 'src/main/assets')):
    cmd += ['-A', os.path.join(base, 'src/main/assets')]
if packages:
    cmd += ['--extra-packages', ':'.join(packages)]
cmd += ['-J', r_dir, '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % manifest)
    f.write('android_merged_resources=%s\n' % os.path.join(base, 'src/main/res'))
    f.write('android_merged_assets=%s\n' % os.path.join(base, 'src/main/assets'))
    f.write('android_resource_apk=%s\n' % apk)
    f.write('android_custom_package=ng.amebo\n')
