#!/usr/bin/perl
# Stand-in for the step that applies equivalence classes to the structure-changing rules. Reads
# struc_change and the class file CLASSES (one class a line: labels that may stand for each
# other, e.g. the chunk types NC PC) and writes beside struc_change:
# - struc_change.equi.gram: each rule, then the rules that replace the labels of its chunk
#   daughters (those without features but a case, the chunks of a clause rule) by the other
#   labels of their class, each in every combination, a replaced daughter losing its case; the
#   target daughter linked to a replaced one takes the new label mapped by the ChunkMapBare
#   beside struc_change (itself when unmapped);
# - struc_change.equi.tmpl: the templates of struc_change as they are.
# Usage: app_equivalent_class.pl STRUC_CHANGE CLASSES SL_TL
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input, $classFile) = @ARGV;
my $map = read_map(out_file($input, 'ChunkMapBare'));
my %class;
open(my $cf, '<:encoding(UTF-8)', $classFile) or die "cannot read $classFile\n";
while (<$cf>) {
	s/#.*//;
	my @labels = split;
	$class{$_} = \@labels for @labels;
}
close $cf;

open(my $in, '<:encoding(UTF-8)', $input) or die "cannot read $input\n";
my $gram = open_out($input, 'struc_change.equi.gram', '>');
my $tmpl = open_out($input, 'struc_change.equi.tmpl', '>');
my %seen;
while (my $line = <$in>) {
	chomp $line;
	if ($line =~ /^\S+<0:0> -> _<1:1> <=>/) {
		print $tmpl "$line\n";
		next;
	}
	my ($sl, $tl) = split / <=> /, $line;
	my @sl = split / /, $sl;
	my @tl = split / /, $tl;
	my @rules = ([[@sl], [@tl]]);
	for my $i (2 .. $#sl) {
		my ($label, $id, $link) = $sl[$i] =~ /^([^{<]+)(?:\{case=\w+\})?<(\d+):(\d+)>$/ or next;
		next unless $class{$label};
		my ($t) = grep { $tl[$_] =~ /^[^{<]+<$link:/ } 2 .. $#tl;
		@rules = map {
			my $rule = $_;
			map {
				my ($s, $g) = ([@{$rule->[0]}], [@{$rule->[1]}]);
				$s->[$i] = "$_<$id:$link>" unless $_ eq $label;
				$g->[$t] =~ s/^[^{<]+/$map->{$_} \/\/ $_/e if defined $t;
				[$s, $g];
			} @{$class{$label}};
		} @rules;
	}
	for (@rules) {
		my $rule = "@{$_->[0]} <=> @{$_->[1]}";
		(my $body = $rule) =~ s/ \[[^]]*\]$//;
		print $gram "$rule\n" unless $seen{$body}++;
	}
}
close $in;
close $gram;
close $tmpl;
