#!/usr/bin/perl
# find RES -name '*.xml' -print0 | aar-res-sanitize.pl FWATTRS EXTRA_VALUES_XML
# Makes AAR resources (compiled by aapt2 for newer SDKs) acceptable to Debian's aapt v1
# linked against the API 29 framework-res.apk. Edits the files in place; writes in
# EXTRA_VALUES_XML a local attr android_<name> for each framework attr newer than API 29.
use strict; use warnings;
my ($fw, $extra) = (shift, shift);
open my $fh, '<', $fw or die "$fw: $!"; my %known = map { chomp; ($_ => 1) } <$fh>; close $fh;
my %newer;   # framework attrs newer than API 29 -> local stand-in attr android_<name>
my $rename = sub { my $n = shift; return "android:$n" if $known{$n}; $newer{$n} = 1; "android_$n" };
my @files = do { local $/ = "\0"; map { chomp; $_ } <STDIN> };
my (%text, %macro);
for my $f (@files) { local $/; open my $in, '<', $f or die "$f: $!"; $text{$f} = <$in>; close $in;
  # aapt2-only <macro> resources (Material 3): remember them, inline @macro/x below
  while ($text{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2; } }
for my $f (@files) {
  my $s = $text{$f}; my $o = $s;
  $s =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
  for (1 .. 5) { last unless $s =~ s{\@macro/(\w+)}{ exists $macro{$1} ? $macro{$1} : $& }ge; }
  if ($f =~ m{/values[^/]*/[^/]+\.xml$}) {
    $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;               # aapt1 has no <id> tag
    $s =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;  # 30% dimens
    $s =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;      # a framework attr takes no format
    $s =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
    # same R field name: <attr name="android:lStar"/> and <attr name="android_lStar"/> both give Styleable_android_lStar
    $s =~ s{name="android:(\w+)"}{ 'name="' . $rename->($1) . '"' }ge;
    $s =~ s{(<declare-styleable\b.*?</declare-styleable>)}{ my $b = $1; my %seen;     # each attr once per styleable
        $b =~ s{(\s*<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>))}{ $seen{$2}++ ? "" : $1 }gse; $b }gse;
  } else {
    $s =~ s{\s+android:(\w+)="[^"]*"}{ $known{$1} ? $& : "" }ge;                      # drop XML attributes newer than API 29
    $s =~ s{"\@id/}{"\@+id/}g;                                                           # aapt1 wants @+id for ids not yet seen
  }
  $s =~ s{\?android:attr/(\w+)}{ $known{$1} ? $& : "?attr/" . $rename->($1) }ge;
  $s =~ s{\?android:(\w+)(?![\w/:])}{ $known{$1} ? $& : "?attr/" . $rename->($1) }ge;
  if ($s ne $o) { open my $out, '>', $f or die "$f: $!"; print $out $s; close $out; }
}
open my $out, '>', $extra or die "$extra: $!";
print $out "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n";
print $out "  <attr name=\"android_$_\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n" for sort keys %newer;
print $out "</resources>\n"; close $out;
print STDERR "aar-res-sanitize.pl: framework attrs newer than API 29 mapped to local attrs: ", join(' ', sort keys %newer), "\n";
