#!/usr/bin/perl
# Stand-in for the extractor of structure-preserving chunk rules and tag templates. Reads the
# chunk alignment file and the tag map TAG_MAP (TagMapSLTL) and writes beside the alignment
# file:
# - struc_preserv.tmpl: for each source tag of the tag map the template that gives its words
#   the target tags they were aligned with, with their counts: DT<0:0> -> _<1:1> <=>
#   |ART.ART{freq=7}|<0:0> -> _<1:1>;
# - struc_preserv.gram (appended to the clause rules): for each pattern of a source chunk whose
#   words are aligned one to one, in the same order, with the words of a target chunk, the
#   chunk rule that links each word to the symbol list the template gives its tag, the target
#   chunk being the source chunk type mapped by CHUNK_MAP.
# Usage: make_struc_preserv_chunk.pl CHUNK_ALIGNMENT CHUNK_MAP TAG_MAP SL_TL RULE_ID
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input, $chunkMap, $tagMap) = @ARGV;
my $map = read_map($chunkMap);
my $tags = read_tag_map($tagMap);
my $tmpl = open_out($input, 'struc_preserv.tmpl', '>');
print $tmpl "$_<0:0> -> _<1:1> <=> " . tl_list($tags->{$_}) . "<0:0> -> _<1:1>\n" for sort keys %$tags;
close $tmpl;
my $patterns = chunk_patterns(read_alignments($input));
my $out = open_out($input, 'struc_preserv.gram', '>>');
my %rules;
for (values %$patterns) {
	my ($pattern) = @$_;
	my ($type, $sl) = @$pattern;
	next unless preserved($pattern) && !grep { !$tags->{$_} } @$sl;
	my @sl = map { "$sl->[$_]\{chId=[1],chTy=$type}<" . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#$sl;
	my @tl = map { tl_list($tags->{$sl->[$_]}) . '<' . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#$sl;
	$rules{"$type<0:0> -> @sl <=> " . ($map->{$type} // $type) . "<0:0> -> @tl"} = 1;
}
print $out "$_\n" for sort keys %rules;
close $out;
