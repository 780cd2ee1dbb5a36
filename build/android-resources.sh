#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Args: <basedir> <build dir> <framework-res.apk>
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar-files (main) / target/test-aar-files (test)
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#  3. runs aapt over the app's res/ + every library res/ -> R.java for the app and for each library package
#     that ships resources, plus target/aapt/resources.ap_ (the resources apk Robolectric loads)
set -euo pipefail
base=$1; out=$2; framework=$3
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # <dir with .aar files> <dir for unpacked aars> <class output dir>
  local src=$1 dst=$2 cls=$3 aar name jar
  rm -rf "$dst"; mkdir -p "$dst" "$cls"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dst/$name"
    for jar in "$dst/$name"/classes.jar "$dst/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then
        if unzip -Z1 "$jar" | grep -q '^META-INF/'; then unzip -q -o "$jar" -d "$cls" -x 'META-INF/*'
        else unzip -q -o "$jar" -d "$cls"; fi
      fi
    done
  done
}
unpack "$out/aar-files"      "$out/aars"      "$out/classes"
unpack "$out/test-aar-files" "$out/test-aars" "$out/test-classes"   # androidx.test:monitor etc. (Robolectric)

# Library res dirs + packages. Only AARs that ship res/ get an R class: the others' code references none.
res_args=(); pkgs=()
for d in "$out"/aars/*; do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

gen="$out/generated-sources/r"
rm -rf "$gen" "$out/aapt"; mkdir -p "$gen" "$out/aapt"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/aapt/resources.ap_"
