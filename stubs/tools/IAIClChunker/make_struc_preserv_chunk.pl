#!/usr/bin/perl
# Stand-in for the extractor of structure-preserving chunk rules and tag templates. Reads the
# chunk alignment file and the tag map TAG_MAP (TagMapSLTL) and writes beside the alignment
# file:
# - struc_preserv.tmpl: for each source tag of the tag map the template that gives its words
#   the target tags they were aligned with, without their case, with their counts (the first
#   row of the tag, which the tag map of the dynamic-programming route takes): DT<0:0> -> _<1:1>
#   <=> |ART.ART{freq=19}|<0:0> -> _<1:1>; then, where these tags carry a case, one template
#   for each case: DT<0:0> -> _<1:1> <=> |ART.ART.*.Nom{freq=7}|<0:0> -> _<1:1>;
# - struc_preserv.gram (appended to the clause rules): for each pattern of a source chunk whose
#   words are aligned one to one, in the same order, with the words of a target chunk, the
#   chunk rule that links each word to the symbol list of the template of its tag and the case
#   of its target word, the target chunk being the source chunk type mapped by CHUNK_MAP; the
#   source chunk carries the case of its target words: NC{case=Nom}.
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
for my $tag (sort keys %$tags) {
	my %lists = map { tl_list($_) => 1 } values %{case_groups($tags->{$tag})};
	my $plain = tl_list(caseless($tags->{$tag}));
	delete $lists{$plain};
	print $tmpl "$tag<0:0> -> _<1:1> <=> $_<0:0> -> _<1:1>\n" for $plain, sort keys %lists;
}
close $tmpl;
my $patterns = chunk_patterns(read_alignments($input));
my $out = open_out($input, 'struc_preserv.gram', '>>');
my %rules;
for (values %$patterns) {
	my ($pattern) = @$_;
	my ($type, $sl, $tl, $links, $lhs) = @$pattern;
	my @groups = word_groups($pattern, $tags);
	next unless preserved($pattern) && @groups;
	my @sl = map { "$sl->[$_]\{chId=[1],chTy=$type}<" . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#$sl;
	my @tl = map { tl_list($groups[$_]) . '<' . ($_ + 1) . ':' . ($_ + 1) . '>' } 0 .. $#$sl;
	$rules{"$lhs<0:0> -> @sl <=> " . ($map->{$type} // $type) . "<0:0> -> @tl"} = 1;
}
print $out "$_\n" for sort keys %rules;
close $out;
