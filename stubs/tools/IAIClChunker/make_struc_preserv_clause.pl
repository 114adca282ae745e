#!/usr/bin/perl
# Stand-in for the extractor of structure-preserving clause rules. Reads the clause alignment
# file and writes struc_preserv.gram beside it with one rule for each pattern of a source
# clause whose chunks are aligned one to one, in the same order, with the chunks of a target
# clause (target chunks aligned with nothing, such as a comma, left out): the clause is S, the
# target chunks are the source chunk types mapped by CHUNK_MAP, the weight the times seen.
# Usage: make_struc_preserv_clause.pl CLAUSE_ALIGNMENT CHUNK_MAP SL_TL RULE_ID
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input, $chunkMap, $pair) = @ARGV;
my $map = read_map($chunkMap);
my $patterns = clause_patterns(read_alignments($input));
my $out = open_out($input, 'struc_preserv.gram', '>');
print $out "// $pair: rules generated from the aligned corpus\n";
my %rules;
for (values %$patterns) {
	my ($pattern, $count) = @$_;
	next unless preserved($pattern);
	my @types = @{$pattern->[1]};
	my @sl = map { "$types[$_]<" . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#types;
	my @tl = map { ($map->{$types[$_]} // $types[$_]) . '<' . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#types;
	$rules{"S<0:0> -> @sl <=> S<0:0> -> @tl"} += $count;
}
print $out "$_ [$rules{$_}.0]\n" for sort keys %rules;
close $out;
