#!/usr/bin/env bash
# Unpacks target/aars/{main,test}/*.aar: classes into target/classes (test AARs: target/test-classes),
# res patched for aapt 1 under target/aar/. Runs aapt: target/resources.ap_, app R in target/generated-sources/r,
# and each library's R (from its R.txt, with the app's ids).
set -euo pipefail
self=$(realpath "$0")
cd "$(dirname "$self")/.."
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target U=target/aar G=target/generated-sources/r
mkdir -p $T/classes $T/test-classes
res=() libs=()
for a in $T/aars/main/*.aar $T/aars/test/*.aar; do
  kind=$(basename "$(dirname "$a")") n=$(basename "$a" .aar)
  d=$U/$kind-$n out=$T/classes
  [ $kind = test ] && out=$T/test-classes
  if [ ! -f $d/.done ] || [ "$a" -nt $d/.done ]; then
    rm -rf $d && mkdir -p $d && unzip -qo "$a" -d $d
    if [ -d $d/res ]; then
      find $d/res -name '*.xml' -path '*/values*' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      find $d/res -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    touch $d/.done
  fi
  if [ ! -f $out/.aar-$n ] || [ $d/.done -nt $out/.aar-$n ]; then
    for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    touch $out/.aar-$n
  fi
  [ $kind = main ] && [ -s $d/R.txt ] || continue
  [ -n "$(ls -A $d/res 2>/dev/null)" ] && res+=(-S $d/res)
  libs+=($d)
done
ap=$T/resources.ap_
[ -f $ap ] && [ -f $G/R.txt ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets $T/aars "$self" -newer $ap 2>/dev/null)" ] && exit 0
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $G && mkdir -p $G
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$fw" -J $G --output-text-symbols $G -F $ap.tmp
for d in "${libs[@]}"; do
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ -f $G/${p//.//}/R.java ] && continue
  mkdir -p $G/${p//.//}
  awk -v p=$p 'NR==FNR { v[$2" "$3]=$0; next }
    FNR==1 { print "package " p ";\npublic final class R {" }
    ($2" "$3) in v { if ($2 != c) { if (c) print "}"; c=$2; print "public static final class " c " {" }
      s=v[$2" "$3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", s); print "public static final " ($1=="int[]" ? "int[]" : "int") " " $3 " = " s ";" }
    END { if (c) print "}"; print "}" }' $G/R.txt $d/R.txt > $G/${p//.//}/R.java
done
mv $ap.tmp $ap
