#!/usr/bin/env bash
# Android steps of the Maven build, called by exec-maven-plugin (see pom.xml).
#
#   android-build.sh main TARGET MANIFEST APP_RES      (phase generate-sources)
#     - reads TARGET/aars.txt (dependency:list of the compile-scope AARs, with absolute file names)
#     - unzips each AAR into TARGET/aar/<artifact>-<version>/ and its classes.jar + libs/*.jar into
#       TARGET/classes, so that javac and surefire see them
#     - aapt2-compiles each AAR's res/ and the app's res/, links them against Debian's framework-res.apk
#       into TARGET/android/resources.ap_ (Robolectric's android_resource_apk) and writes R.java into
#       TARGET/generated-sources/r for the app package and for every library package whose byte code
#       references its own R class (library R fields are not final: they must exist at run time)
#   android-build.sh test TARGET                       (phase generate-test-sources)
#     - the same unzip for TARGET/test-aars.txt (Robolectric's androidx.test AARs) into TARGET/test-classes
set -euo pipefail

FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

need_debs() { # install the Debian packages this needs when missing (we run as root here)
  local missing=()
  command -v unzip >/dev/null 2>&1 || missing+=(unzip)
  if [ "$1" = main ]; then
    command -v aapt2 >/dev/null 2>&1 || missing+=(aapt)          # package aapt ships aapt and aapt2
    [ -f "$FRAMEWORK_RES" ] || missing+=(android-framework-res)  # framework-res.apk of Android 10 (API 29)
  fi
  [ ${#missing[@]} -eq 0 ] && return 0
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    echo "android-build: apt-get install ${missing[*]}" >&2
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q "${missing[@]}" >/dev/null 2>&1 \
      || { apt-get update -q >/dev/null && apt-get install -y -q "${missing[@]}" >/dev/null; }
  else
    echo "android-build: please install the Debian packages: ${missing[*]}" >&2
    exit 1
  fi
}

# unzip_aars LIST_FILE UNPACK_DIR CLASSES_DIR
unzip_aars() {
  local list=$1 dst=$2 classes=$3 aars current aar name dir jar
  aars=$(grep -o '/[^:]*\.aar$' "$list" | sort || true)
  current=$(for aar in $aars; do basename "$aar"; done)
  if [ -f "$dst/.list" ] && [ "$(cat "$dst/.list")" != "$current" ]; then
    # the set of AARs changed: drop everything unzipped from the old set (javac recompiles what it lost)
    echo "android-build: AAR set changed, re-unpacking into $classes" >&2
    rm -rf "$dst" "$classes"
  fi
  mkdir -p "$dst" "$classes"
  for aar in $aars; do
    name=$(basename "$aar" .aar)
    dir="$dst/$name"
    [ -f "$dir/.stamp" ] && continue        # released artifacts never change under the same name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # resources for API levels above Debian's framework-res (API 29) may name framework resources it
    # lacks (material 1.6's values-v31 uses @android:color/system_*): drop those configuration dirs
    if [ -d "$dir/res" ]; then
      find "$dir/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
        -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    touch "$dir/.stamp"
  done
  printf '%s' "$current" > "$dst/.list"
}

mode=$1 target=$2
need_debs "$mode"

if [ "$mode" = test ]; then
  unzip_aars "$target/test-aars.txt" "$target/test-aar" "$target/test-classes"
  exit 0
fi

manifest=$3 app_res=$4
out="$target/android" rjava="$target/generated-sources/r" classes="$target/classes"
unzip_aars "$target/aars.txt" "$target/aar" "$classes"
mkdir -p "$out/flat" "$rjava"

# R classes referenced from library byte code, e.g. androidx/appcompat/R$styleable -> androidx.appcompat
referenced=$(grep -rhoa --include='*.class' -E '[A-Za-z0-9_/]+/R\$[a-z]+' "$classes" 2>/dev/null \
  | sed 's|/R\$[a-z]*$||; s|/|.|g' | sort -u || true)

for f in "$out"/flat/*.zip; do   # compiled res of AARs no longer in the set
  [ -e "$f" ] || continue; n=$(basename "$f" .zip); [ "$n" = app ] || [ -d "$target/aar/$n" ] || rm -f "$f"
done

overlays=() extra=()
for d in "$target"/aar/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    flat="$out/flat/$name.zip"
    [ -f "$flat" ] || aapt2 compile --dir "$d/res" -o "$flat"
    overlays+=(-R "$flat")
  fi
  if [ -n "$pkg" ] && grep -qxF "$pkg" <<<"$referenced"; then
    extra+=("$pkg")
  fi
done

# the app's own resources, linked last so that they override the libraries'
app_flat="$out/flat/app.zip"
if [ ! -f "$app_flat" ] || [ -n "$(find "$app_res" -newer "$app_flat" -print -quit)" ]; then
  rm -f "$app_flat"
  aapt2 compile --dir "$app_res" -o "$app_flat"
fi

apk="$out/resources.ap_"
if [ -f "$apk" ] && [ -n "$(ls -A "$rjava")" ] && [ ! "$manifest" -nt "$apk" ] \
   && [ -z "$(find "$out/flat" "$target/aar" -maxdepth 1 -newer "$apk" -print -quit)" ]; then
  exit 0  # up to date
fi

extra_pkgs=$(IFS=:; echo "${extra[*]:-}")
rm -rf "$out/r.new"; mkdir -p "$out/r.new"
aapt2 link -o "$apk" \
  -I "$FRAMEWORK_RES" \
  --manifest "$manifest" \
  --auto-add-overlay "${overlays[@]}" -R "$app_flat" \
  --java "$out/r.new" ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  --output-text-symbols "$out/R.txt"

# copy only the R.java files whose content changed, so that javac's stale check can skip the others
(cd "$out/r.new" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$out/r.new/$f" "$rjava/$f"; then mkdir -p "$(dirname "$rjava/$f")"; cp "$out/r.new/$f" "$rjava/$f"; fi
done
(cd "$rjava" && find . -name R.java) | while read -r f; do [ -f "$out/r.new/$f" ] || rm -f "$rjava/$f"; done

echo "android-build: linked the res of $(( ${#overlays[@]} / 2 )) AARs + the app into $apk;" \
     "R.java for the app + ${#extra[@]} library packages" >&2
