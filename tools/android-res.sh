#!/usr/bin/env bash
# Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
#  2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it into
#     target/classes (compile/runtime AARs) or target/test-classes (test-only AARs),
#  3. runs Debian's aapt (v1) over the app's res + every AAR's res -> the app's R.java and the
#     binary resource apk (target/android/resources.ap_), then writes one R.java per library
#     package (symbols of the library's R.txt, ids of the app),
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
# Usage: tools/android-res.sh <project dir>   (env ANDROID_CUSTOM_PACKAGE=<pkg> puts the app's R
# class in <pkg> instead of the manifest's package, via aapt --custom-package)
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail

BASEDIR=$(cd "${1:-.}" && pwd)
T="$BASEDIR/target"
OUT="$T/android"
GEN="$T/generated-sources/aapt"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
# Package of the generated R class, if it differs from the manifest's package attribute.
CUSTOM_PACKAGE="${ANDROID_CUSTOM_PACKAGE:-}"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

# A changed dependency list would leave the old AARs' classes in target/classes: start afresh.
if ! cmp -s "$OUT/aars-test.txt" "$OUT/aars-test.unpacked"; then
  rm -rf "$OUT/aar" "$T/classes" "$T/test-classes"
fi
mkdir -p "$OUT/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
manifest_package() { sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$1"; }
main_aars=$(split "$OUT/aars-main.txt")
all_aars=$(split "$OUT/aars-test.txt")
declare -A is_main=()
for aar in $main_aars; do is_main[$aar]=1; done

res_args=()
packages=()
app_pkg=$(manifest_package "$MANIFEST")
r_pkg=${CUSTOM_PACKAGE:-$app_pkg}

for aar in $all_aars; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -n "${is_main[$aar]:-}" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    # aapt v1 compatibility of AAR values written for aapt2:
    #  <id name="x"/>  -> <item type="id" name="x"/>   (lifecycle 2.3+, savedstate 1.1+)
    #  <attr format=".." name="android:x"/> -> <attr name="android:x"/>   (constraintlayout 2.x)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  # resources and R classes only for AARs on the main class path
  [ -n "${is_main[$aar]:-}" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done

# aapt v1 needs an id to exist before a layout refers to it as @id/x (aapt2 does not):
# declare every id that the libraries' R.txt files list, in one generated values file.
IDS="$OUT/ids-res/values"; mkdir -p "$IDS"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for aar in $main_aars; do
    f="$OUT/aar/$(basename "$aar" .aar)/R.txt"
    if [ -s "$f" ]; then awk '$2=="id"{print $3}' "$f"; fi
  done \
    | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/ids.xml"
res_args+=(-S "$OUT/ids-res")

assets=(); if [ -d "$APP_ASSETS" ]; then assets=(-A "$APP_ASSETS"); fi
custom=(); if [ -n "$CUSTOM_PACKAGE" ]; then custom=(--custom-package "$CUSTOM_PACKAGE"); fi

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$APP_RES" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" "${custom[@]}" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# Library R classes (what AGP does): each library's R holds the symbols of its own R.txt,
# with the final ids of the app (from aapt's R.txt). Much smaller than aapt's --extra-packages,
# which copies the whole app R into every package.
for aar in $main_aars; do
  dir="$OUT/aar/$(basename "$aar" .aar)"
  [ -s "$dir/R.txt" ] || continue
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -z "$pkg" ] || [ "$pkg" = "$r_pkg" ] || [ -f "$GEN/${pkg//.//}/R.java" ]; then continue; fi
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    {
      key = $2 " " $3
      if (!(key in val)) { print "android-res: " pkg ": no id for " key > "/dev/stderr"; next }
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[key] ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}"
    }' "$OUT/R.txt" "$dir/R.txt" > "$GEN/${pkg//.//}/R.java"
  packages+=("$pkg")
done

cp "$OUT/aars-test.txt" "$OUT/aars-test.unpacked"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
PROPS
echo "android-res: $(printf '%s\n' $all_aars | wc -l) AARs, ${#packages[@]} library R packages, R in $GEN"
