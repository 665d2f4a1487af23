#!/usr/bin/env bash
# The resource step (Debian's aapt2, API 29 framework): links src/main/res, with every AAR's res/ overlaid, into
# <target>/resources.ap_ (ids pinned by the values/public_*.xml files); writes the R classes of the AAR packages
# into <target>/src (the app's own R classes are in the tree and are not written); writes
# com/android/tools/test_config.properties, through which Robolectric finds the manifest and the resources.
# Argument: the build directory (default: target). pom.xml runs it after the sources are copied to target/src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f "$FW" ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi

# Each AAR's res/, in the form that API 29's aapt2 reads: no folders for API 30 and up; android:lStar (API 31)
# becomes an app attribute android_lStar, which keeps the R field ColorStateListItem_android_lStar that
# androidx.core reads; each <macro> (all name a theme attribute) is inlined where used. An AAR whose R.txt
# lists symbols gets an R class in its manifest's package, with just those symbols.
rm -rf "$T/aar-res" "$T/r-gen"
overlays=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d=$T/aar-res/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$aar" res AndroidManifest.xml R.txt)
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\([3-9][0-9]\|[0-9][0-9][0-9]\)' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
      -e 's/android:lStar/android_lStar/g' {} +
    macros=$(grep -rho '<macro name="[^"]*">[^<]*</macro>' "$d/res" |
      sed 's|<macro name="\([^"]*\)">\([^<]*\)</macro>|s#@macro/\1\\b#\2#g|' || true)
    if [ -n "$macros" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -e "$macros" -e '/<macro /d' {} +
    fi
    aapt2 compile --dir "$d/res" -o "$d/res.zip"
    overlays+=(-R "$d/res.zip")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    cat "$d/R.txt" >> "$T/aar-res/$p.symbols" && pkgs+=("$p")
  fi
done
pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))

aapt2 compile --dir src/main/res -o "$T/app-res.zip"
mkdir -p "$T/r-gen"
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I "$FW" -o "$T/resources.ap_" \
  --java "$T/r-gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  "${overlays[@]}" -R "$T/app-res.zip" -A src/main/assets

# The library R classes, less the symbols their R.txt doesn't list (and less comments), compiled with
# the sources; never a package whose R class the tree holds.
for p in "${pkgs[@]}"; do
  [ -e "src/main/java/${p//.//}/R.java" ] && continue
  mkdir -p "$T/src/${p//.//}"
  awk 'NR == FNR { keep[$2 " " $3]; next }
    /^ *(\/\*|\*)/ { next }
    /public static final class/ { type = $5 }
    /public static final int/ { name = $0; sub(/=.*/, "", name); sub(/.* /, "", name); drop = !((type " " name) in keep) }
    !drop { print }
    /;$/ { drop = 0 }' "$T/aar-res/$p.symbols" "$T/r-gen/${p//.//}/R.java" > "$T/src/${p//.//}/R.java"
done
rm -rf "$T/r-gen"

mkdir -p "$T/test-classes/com/android/tools" "$T/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ralbenex.telsatec
android_merged_assets=$T/assets
EOF
