#!/usr/bin/perl
# Stand-in for the tag mapper of the rule generator. Reads the clause alignment file and writes
# TagMapSLTL beside it: "source tag TAB target tag TAB count" lines that count how often a word
# of the source tag is aligned with a single word of the target tag (the source tag whole, the
# target tag reduced as the generation table writes it, see RuleGen.pm).
# Usage: mapping_tag.pl CLAUSE_ALIGNMENT SL_TL
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input) = @ARGV;
my ($tags) = word_maps(read_alignments($input));
my $out = open_out($input, 'TagMapSLTL', '>');
for my $s (sort keys %$tags) {
	print $out "$s\t$_\t$tags->{$s}{$_}\n" for sort keys %{$tags->{$s}};
}
close $out;
