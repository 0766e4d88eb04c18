#!/bin/bash
# Unpacks each AAR in $1/aar: its classes.jar into $1/classes (service files merged), its res/ for
# aapt. Then aapt links the app's resources (from $2) with the libraries' into R.java files and the
# resource table $1/resources.ap_ that Robolectric loads.
set -euo pipefail
target=$1 app=$2
work=$target/aar-unpacked gen=$target/generated-sources/r
rm -rf "$work" "$gen" && mkdir -p "$work" "$gen" "$target/classes/META-INF/services"
res_dirs=(-S "$app/res") packages=()
for aar in "$target"/aar/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  if [ -f "$dir/classes.jar" ]; then
    mkdir -p "$dir/classes"
    unzip -qqo "$dir/classes.jar" -d "$dir/classes" -x 'META-INF/MANIFEST.MF'
    if [ -d "$dir/classes/META-INF/services" ]; then
      for s in "$dir"/classes/META-INF/services/*; do
        cat "$s" >> "$target/classes/META-INF/services/$(basename "$s")"; echo >> "$target/classes/META-INF/services/$(basename "$s")"
      done
      rm -rf "$dir/classes/META-INF/services"
    fi
    cp -r "$dir/classes/." "$target/classes/"
  fi
  if [ -d "$dir/res" ]; then
    # Debian's aapt predates <id name=".."/> and android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\/>/d' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra"
