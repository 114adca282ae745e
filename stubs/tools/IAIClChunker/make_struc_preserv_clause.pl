#!/usr/bin/perl
# Stand-in for the extractor of structure-preserving clause rules. Reads the clause alignment
# file and writes struc_preserv.gram beside it with one rule for each sequence of source clause
# types of a sentence (S<0:0> -> MC<1:1> SC<2:2> <=> S<0:0> -> MC<1:1> SC<2:2>) and one for each
# pattern of a source clause whose chunks are aligned one to one, in the same order, with the
# chunks of a target clause (target chunks aligned with nothing, such as a comma, left out): the
# clause keeps its source type, a source chunk carries the case of its target words
# (NC{case=Nom}), the target chunks are the source chunk types mapped by CHUNK_MAP; the weight
# is the times seen.
# Usage: make_struc_preserv_clause.pl CLAUSE_ALIGNMENT CHUNK_MAP SL_TL RULE_ID
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input, $chunkMap, $pair) = @ARGV;
my $map = read_map($chunkMap);
my $sents = read_alignments($input);
my $patterns = clause_patterns($sents);
my $out = open_out($input, 'struc_preserv.gram', '>');
print $out "// $pair: rules generated from the aligned corpus\n";
my %rules;
my $sentences = sentence_patterns($sents);
for (keys %$sentences) {
	my @types = split;
	my $rhs = join(' ', map { "$types[$_]<" . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#types);
	$rules{"S<0:0> -> $rhs <=> S<0:0> -> $rhs"} += $sentences->{$_};
}
for (values %$patterns) {
	my ($pattern, $count) = @$_;
	next unless preserved($pattern);
	my ($type, $types) = @$pattern;
	my @sl = map { "$types->[$_]<" . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#$types;
	my @tl = map { my ($t) = $types->[$_] =~ /^([^{]+)/; ($map->{$t} // $t) . '<' . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#$types;
	$rules{"$type<0:0> -> @sl <=> $type<0:0> -> @tl"} += $count;
}
print $out "$_ [$rules{$_}.0]\n" for sort keys %rules;
close $out;
