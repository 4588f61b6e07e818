#!/usr/bin/env bash
# Called by the pom. "main": puts the classes of the AARs on the class path, and makes
# R.java and the resource APK that Robolectric loads with Debian's aapt. "test": puts
# the classes of the test AARs on the test class path.
set -euo pipefail
target=$1 mode=$2
if [ "$mode" = test ]; then aars=$target/test-aars classes=$target/test-classes
else aars=$target/aars classes=$target/classes; fi
mkdir -p "$classes"
res=(-S src/main/res) packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -e "$dir/.unzipped" ]; then
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    # Debian's aapt is aapt 1: write aapt 2's short forms the long way
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' \
      -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # and leave out the attributes that its older framework lacks
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' \
      -exec sed -i -E 's#<attr name="android:lStar"\s*/>##g; s#android:lStar="[^"]*"##g' {} +
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' \
      -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    touch "$dir/.unzipped"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ "$mode" = test ] && exit 0
mkdir -p "$target/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$3" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
# BuildConfig beside R: the fields the code reads, the version from the manifest
name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$target/generated-sources/r/com/ixtenix/coloring/BuildConfig.java" <<EOF
package com.ixtenix.coloring;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String VERSION_NAME = "$name";
}
EOF
