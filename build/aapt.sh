#!/usr/bin/env bash
# Unpacks the module's AARs (classes onto the class paths, res into the aapt run) and runs Debian's aapt:
# R for the module's package and every library package, and the resource APK that Robolectric loads.
# Usage: aapt.sh MODULE_DIR FRAMEWORK_RES EXTRA_PACKAGES EXTRA_RES_DIRS [library]
set -euo pipefail
base=$1 framework=$2 extra_packages=$3 extra_res=$4 kind=${5:-app}
target=$base/target
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/aapt"

unpack() { # aar folder, where its jars go
  local aar dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        # aapt v1 does not take some aapt2-only syntax
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-aar-classes"

args=(package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework")
[ ! -d "$base/src/main/res" ] || args+=(-S "$base/src/main/res")
[ ! -d "$base/src/main/assets" ] || args+=(-A "$base/src/main/assets")
packages=$extra_packages
IFS=':' read -ra dirs <<< "$extra_res"
for d in "${dirs[@]}"; do [ ! -d "$d" ] || args+=(-S "$d"); done
for dir in "$target"/aars/*/; do
  [ -d "$dir" ] || continue
  [ ! -d "$dir/res" ] || args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -z "$pkg" ] || packages=${packages:+$packages:}$pkg
done
[ -z "$packages" ] || args+=(--extra-packages "$packages")
[ "$kind" != library ] || args+=(--non-constant-id)
args+=(-J "$target/generated-sources/aapt" -F "$target/resources.ap_")
aapt "${args[@]}"
