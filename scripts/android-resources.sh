#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every
# AAR to target/aar/{main,test}/<groupId>.<artifactId>.aar (after removing or downgrading a
# library run `mvn clean`: its classes stay in target/classes otherwise)
#   android-resources.sh BASEDIR BUILD_DIR JAVA_HOME
# 1. AAR classes.jar (+ libs/*.jar) -> target/classes (test-only AARs -> target/test-classes)
# 2. aapt: R.java for the app, the compiled resources apk that Robolectric's binary resource
#    mode loads; then R.java for every AAR package with an R.txt (r-classes.pl)
# 3. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$1 out=$2 jhome=$3
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
here=$(cd "$(dirname "$0")" && pwd)
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/aapt
work=$out/android
apk=$work/resources.ap_

command -v "$aapt" >/dev/null && [ -f "$framework" ] || {
  echo "android-resources.sh: needs aapt and $framework: apt-get install -y aapt android-framework-res" >&2
  exit 1
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
unzip_to() {   # unzip is ~20x faster than the JDK's jar (no JVM start per archive); jar as fallback
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && "$jhome/bin/jar" xf "$1"); fi
}
app_pkg=$(pkg_of "$manifest")

# 1. unpack each AAR once (stamp = checksum) and put its classes on the class path
aars=()
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  mkdir -p "$dest/.aar-stamps"
  for aar in "$out/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar")
    # the test execution also copies main-scope AARs: those stay on the main side
    [ "$scope" = test ] && [ -f "$out/aar/main/$name" ] && continue
    d=${aar%.aar}/ stamp=$dest/.aar-stamps/$name sum=$(cksum < "$aar")
    aars+=("$d")
    [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sum" ] && continue
    rm -rf "$d"; unzip_to "$aar" "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip_to "$j" "$dest"; fi
    done
    echo "$sum" > "$stamp"
  done
  rm -f "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class"
done

# 2. resources: the app's res first (it wins), then a sanitized copy of each AAR's res as overlay
rm -rf "$work/res" "$gen"; mkdir -p "$work/res" "$work/compat/values" "$gen"
[ -s "$work/framework-attrs.txt" ] || "$aapt" dump resources "$framework" \
  | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's|android:attr/||' | sort -u > "$work/framework-attrs.txt"
res_args=(-S "$base/src/main/res")
libr=()
for d in "${aars[@]}"; do
  n=$(basename "$d")
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    cp -r "${d}res" "$work/res/$n"; res_args+=(-S "$work/res/$n")
  fi
  # an AAR with a non-empty R.txt has code that reads <its package>.R
  if [ -s "${d}R.txt" ] && [ -f "${d}AndroidManifest.xml" ]; then
    p=$(pkg_of "${d}AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then libr+=("$p=${d}R.txt"); fi
  fi
done
# resources for platforms newer than the API 29 framework-res.apk (dynamic colors etc.) can't link
find "$work/res" -mindepth 2 -maxdepth 2 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
find "$work/res" -name '*.xml' -print0 \
  | perl "$here/aar-res-sanitize.pl" "$work/framework-attrs.txt" "$work/compat/values/android_compat_attrs.xml"
[ -f "$work/compat/values/android_compat_attrs.xml" ] && res_args+=(-S "$work/compat")
args=(package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_args[@]}"
      -J "$gen" -F "$apk" --output-text-symbols "$work")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
"$aapt" "${args[@]}" 2> >(grep -v "has no default translation" >&2)
perl "$here/r-classes.pl" "$work/R.txt" "$gen" "${libr[@]}"

# 3. what Robolectric 4.18.1 reads (org.robolectric.internal.DefaultManifestFactory): these three keys
cfg=$out/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_pkg
EOF
echo "android-resources.sh: ${#aars[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs, R classes for $app_pkg + ${#libr[@]} AARs"
