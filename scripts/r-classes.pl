#!/usr/bin/perl
# r-classes.pl APP_R_TXT OUT_DIR PACKAGE=LIB_R_TXT...
# Library R classes the way the Android Gradle plugin makes them: for each AAR package only the
# symbols its own R.txt lists, with the ids that aapt gave them in the app (APP_R_TXT, from
# aapt --output-text-symbols). aapt's --extra-packages would copy the whole app R into every
# package: with Material that is ~1.7 million lines and ~20 s of javac.
use strict; use warnings;
my ($app, $outdir, @libs) = @ARGV;
my %val;  # "type name" -> [ "int" | "int[]", "0x7f..." | "{ 0x7f.., .. }" ]
open my $in, '<', $app or die "$app: $!";
while (<$in>) { chomp; $val{"$2 $3"} = [$1, $4] if /^(int(?:\[\])?) (\w+) (\w+) (.*)$/; }
close $in;
my %pkg;  # package -> { type -> { name -> 1 } }
for (@libs) {
  my ($p, $txt) = split /=/, $_, 2;
  open my $t, '<', $txt or die "$txt: $!";
  while (<$t>) { $pkg{$p}{$1}{$2} = 1 if /^int(?:\[\])? (\w+) (\w+) /; }
  close $t;
}
for my $p (sort keys %pkg) {
  (my $dir = "$outdir/$p") =~ s{\.}{/}g;
  system('mkdir', '-p', $dir) == 0 or die;
  open my $o, '>', "$dir/R.java" or die "$dir/R.java: $!";
  print $o "package $p;\n\npublic final class R {\n";
  for my $type (sort keys %{ $pkg{$p} }) {
    print $o "  public static final class $type {\n";
    for my $name (sort keys %{ $pkg{$p}{$type} }) {
      my $v = $val{"$type $name"} or next;   # not in the app (e.g. only in a dropped -v31 dir)
      my ($kind, $value) = @$v;
      $value =~ s/^\{\s*(.*?)\s*\}$/{ $1 }/;
      print $o "    public static $kind $name = $value;\n";
    }
    print $o "  }\n";
  }
  print $o "}\n";
  close $o;
}
