#!/bin/sh
# android-prep.sh TARGET_DIR EXTRA_R_PACKAGES -- run by exec-maven-plugin in generate-sources, cwd = basedir
set -e
T=$1; A=$T/aar; G=$T/generated-sources/r
CFG=$T/test-classes/com/android/tools/test_config.properties
[ -f $A/stamp ] && [ -f $CFG ] && [ -d $T/classes ] && [ -z "$(find src/main/res src/main/assets \
  src/main/AndroidManifest.xml pom.xml "$0" $T/aars.txt -newer $A/stamp 2>/dev/null)" ] && exit 0
rm -rf $A $G && mkdir -p $A $G $T/classes $(dirname $CFG)
PKGS=$2; RES="-S src/main/res"; AST=; i=0
[ -d src/main/assets ] && AST="-A src/main/assets"
for f in $(tr : ' ' < $T/aars.txt); do
  i=$((i+1)); d=$A/$i; unzip -qo $f -d $d   # numbered: runtime-1.1.1.aar exists twice
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && RES="$RES -S $d/res"
  [ -s $d/R.txt ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
rm -f $T/classes/META-INF/MANIFEST.MF
M=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $M -I /usr/share/android-framework-res/framework-res.apk \
  $RES $AST -J $G -F $T/resources.ap_ --extra-packages $PKGS
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/$M $T/resources.ap_ > $CFG
touch $A/stamp
echo "[android-prep] $i AARs, R.java for $(find $G -name R.java | wc -l) packages"
