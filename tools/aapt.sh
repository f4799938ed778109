#!/usr/bin/env bash
# Build step run by Maven after the AARs are copied to target/aar: unpacks them, puts their classes
# on the class path (target/classes), generates R with Debian's aapt from src/main/res and the AARs' res, and
# hands the linked resources to Robolectric through its test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res=()
packages=()
for file in target/aar/*.aar; do
  aar=${file%.aar}/
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  # Debian's aapt is older than the one these AARs were built with: it knows ids declared as
  # <item type="id"> only, wants each id declared (@+id) where it is first used, refuses an attribute
  # listed twice in one declare-styleable or a format on android's own, and a fraction as <dimen>.
  # Its framework-res is Android 10's, so resource variants for Android 12 and up are left out.
  if [ -d "$aar"res ]; then
    find "$aar"res -maxdepth 1 -type d -regex '.*-v3[1-9]' -exec rm -rf {} +
    find "$aar"res -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    find "$aar"res -name 'values*.xml' -exec python3 - {} + <<'PY'
import re, sys
for path in sys.argv[1:]:
    text = open(path, encoding='utf-8').read().replace('<id name=', '<item type="id" name=')
    text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    def dedupe(match):
        seen = set()
        def keep(attr):
            name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return attr.group(0)
        return re.sub(r'<attr name="[^"]+"\s*(/>|format="[^"]*"\s*/>)', keep, match.group(0))
    open(path, 'w', encoding='utf-8').write(re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S))
PY
  fi
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
    [ -f "$jar" ] && unzip -qo "$jar" 'META-INF/*.kotlin_module' -d target/classes 2>/dev/null || true
  done
  [ -d "$aar"res ] && res+=(-S "$aar"res)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$framework" -J target/generated-sources/r \
  --extra-packages "$extra" -F target/app.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/app.ap_
android_custom_package=com.elvavex.aodled
PROPS
