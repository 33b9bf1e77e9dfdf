#!/usr/bin/env bash
# Pre-Maven step. Plain Maven can't use the androidx graph of android-deps.xml as it is (AARs,
# exact version ranges, Gradle POMs without <type>), so this keeps one version of each artifact,
# unpacks the AARs into two local jars (main, test) with their R classes, compiles the resources
# with aapt into build/android/resources.ap_ (read by Robolectric), installs the jars under a
# version hashed from the inputs and writes that version to .mvn/maven.config for pom.xml.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
B=build/android
MVN="mvn -B -q -f android-deps.xml"
HASH=$(sha1sum android-deps.xml build.sh src/main/AndroidManifest.xml $(find src/main/res -type f | sort) | sha1sum | cut -c1-16)
REPO=$($MVN help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g')
LOCAL=$REPO/io/tormera/local
if [ "$(cat $B/hash 2>/dev/null)" = "$HASH" ] && [ -f $LOCAL/android-test-deps/$HASH/android-test-deps-$HASH.jar ]; then
  mkdir -p .mvn && echo "-Dandroid.deps.version=$HASH" > .mvn/maven.config && exit 0
fi
rm -rf $B && mkdir -p $B/main $B/test $B/aar $B/gen

# 1. One version per group:artifact (the highest), as managed versions over the input graph,
#    repeated until the list is stable. Scope "main" unless only tests reach the artifact.
list() {
  mvn -B -q -f $1 org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree -Dverbose -DoutputFile=$PWD/$B/tree.txt >&2
  grep -oE '[[:alnum:]_.-]+:[[:alnum:]_.-]+:(jar|aar):[0-9][^:]*:(compile|runtime|test)' $B/tree.txt | sort -t: -k1,2 -k4,4V |
    awk -F: '{k=$1":"$2; v[k]=$4; if ($5 != "test") m[k]=1} END {for (k in v) print k":"v[k]":"(k in m ? "main" : "test")}' | sort
}
pom() { # $1: artifactId, $2: the rest
  echo "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion><groupId>io.tormera.local</groupId>
  <artifactId>$1</artifactId><version>${HASH}</version>$2</project>"
}
dep() { echo "<dependency><groupId>$1</groupId><artifactId>$2</artifactId><version>$3</version><type>$4</type>${5:-}</dependency>"; }
managed() { pom managed "<parent><groupId>io.tormera</groupId><artifactId>android-deps</artifactId><version>1</version>
  <relativePath>../../android-deps.xml</relativePath></parent><dependencyManagement><dependencies>$(
  while IFS=: read -r g a v s; do dep $g $a $v jar; dep $g $a $v aar; done < $B/list.txt)</dependencies></dependencyManagement>"; }
list android-deps.xml > $B/list.txt
until managed > $B/managed.xml && list $B/managed.xml > $B/next.txt && cmp -s $B/list.txt $B/next.txt; do mv $B/next.txt $B/list.txt; done

# 2. Fetch every artifact as the type its POM declares; unpack the AARs' classes (main and test apart).
declare -A TYPE
while IFS=: read -r g a v s; do
  p=$(grep -om1 '<packaging>[^<]*' $REPO/${g//.//}/$a/$v/$a-$v.pom | cut -c12- || true)
  TYPE[$g:$a]=$([ "$p" = aar ] && echo aar || echo jar)
done < $B/list.txt
NOX="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
pom flat "<dependencies>$(while IFS=: read -r g a v s; do dep $g $a $v ${TYPE[$g:$a]} "<scope>${s/main/compile}</scope>$NOX"; done < $B/list.txt)</dependencies>" > $B/flat.xml
mvn -B -q -f $B/flat.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory=$PWD/$B/deps
PKGS=() RES=()
while IFS=: read -r g a v s; do
  [ ${TYPE[$g:$a]} = aar ] || continue
  x=$B/aar/$g.$a; unzip -qo $B/deps/$g.$a-$v.aar -d $x
  for j in $x/classes.jar $x/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $B/$s && unzip -Z1 $j | sed -n "/\.class$/s|$| $g:$a|p" >> $B/classes.txt; done
  [ -d $x/res ] && RES+=(-S $x/res)
  [ -s $x/R.txt ] && PKGS+=($(grep -o 'package="[^"]*"' $x/AndroidManifest.xml | cut -d'"' -f2))
done < $B/list.txt
rm -f $B/*/META-INF/MANIFEST.MF && find $B/main $B/test -name module-info.class -delete
awk '{n[$1]++; s[$1]=s[$1]" "$2} END {for (c in n) if (n[c] > 1) print "warning: " c " from" s[c]}' $B/classes.txt | sort | head -20 >&2

# 3. Resources: Debian's aapt predates <id name=".."/> and the API-29 framework lacks android:lStar.
find $B/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item name="\1" type="id"/>|g; /<attr name="android:lStar"/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $B/gen -F $B/resources.ap_ --extra-packages $(IFS=:; echo "${PKGS[*]}")
javac -nowarn -d $B/main $(find $B/gen -name R.java)

# 4. Jar and install both under the hashed version, each with the plain jars it needs.
for s in main test; do
  a=android-$( [ $s = main ] || echo test- )deps
  jar cf $B/$a.jar -C $B/$s .
  pom $a "<dependencies>$(while IFS=: read -r g x v t; do [ $t = $s ] && [ ${TYPE[$g:$x]} = jar ] &&
    [ $g != org.jetbrains.kotlin ] && dep $g $x $v jar "$NOX"; done < $B/list.txt)</dependencies>" > $B/$a.pom
  $MVN install:install-file -Dfile=$B/$a.jar -DpomFile=$B/$a.pom
done
mkdir -p .mvn && echo "-Dandroid.deps.version=$HASH" > .mvn/maven.config && echo $HASH > $B/hash
