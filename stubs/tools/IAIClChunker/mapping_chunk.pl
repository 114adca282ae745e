#!/usr/bin/perl
# Stand-in for the chunk mapper of the rule generator. Reads the clause alignment file and
# writes ChunkMapBare beside it: one "source chunk type TAB target chunk type" line for each
# source chunk type, with the target chunk type its chunks are aligned with most often (a chunk
# pair counts once a sentence; on a tie the same type wins, then the first in sort order).
# Usage: mapping_chunk.pl CLAUSE_ALIGNMENT SL_TL
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input) = @ARGV;
my %count;
for my $sent (@{read_alignments($input)}) {
	my %seen;
	for my $ali (@$sent) {
		for my $word (map { @$_ } @{$ali->{source}}) {
			$seen{"$word->{phrase}\t$_"} = 1 for @{$word->{al_phrase}};
		}
	}
	for (keys %seen) {
		my ($s, $t) = map { chunk_type($_) } split /\t/;
		$count{$s}{$t}++;
	}
}
my $out = open_out($input, 'ChunkMapBare', '>');
for my $s (sort keys %count) {
	my $c = $count{$s};
	my ($t) = sort { $c->{$b} <=> $c->{$a} || ($b eq $s) <=> ($a eq $s) || $a cmp $b } keys %$c;
	print $out "$s\t$t\n";
}
close $out;
