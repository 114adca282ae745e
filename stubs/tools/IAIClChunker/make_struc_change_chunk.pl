#!/usr/bin/perl
# Stand-in for the extractor of structure-changing chunk rules. Reads the chunk alignment file
# and appends to struc_change beside it:
# - for each pattern of a source chunk whose words are aligned one to one, in another order,
#   with the words of a target chunk, the chunk rule in the form the structure-preserving rules
#   have (see make_struc_preserv_chunk.pl), its links giving the new order;
# - for each source word aligned with a target tag other than the one most words of its source
#   tag are aligned with (the case aside), a template of the source tag and lemma that gives
#   that target tag, without its case, with the target lemma: IN__because<0:0> -> _<1:1> <=>
#   |KOUS{lem="weil",freq=1}|<0:0> -> _<1:1>.
# The conditions file CONDITIONS ("key value" lines) sets min_freq, the times a pattern must be
# seen, and max_len, the most words a chunk rule may have.
# Usage: make_struc_change_chunk.pl CHUNK_ALIGNMENT SL_TL RULE_ID CHUNK_MAP CONDITIONS
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input, $pair, $ruleId, $chunkMap, $condFile) = @ARGV;
my $map = read_map($chunkMap);
my $cond = read_conf($condFile);
my $sents = read_alignments($input);
my ($tags, $lemmas) = word_maps($sents);
my $patterns = chunk_patterns($sents);
my $out = open_out($input, 'struc_change', '>>');
my %rules;
for (values %$patterns) {
	my ($pattern, $count) = @$_;
	my ($type, $sl, $tl, $links, $lhs) = @$pattern;
	my @groups = word_groups($pattern, $tags);
	next if preserved($pattern) || $count < $cond->{min_freq} || @$sl > $cond->{max_len} || !@groups;
	my %back = map { ($links->[$_] => $_) } 0 .. $#$links;
	my @sl = map { "$sl->[$_]\{chId=[1],chTy=$type}<" . ($_ + 1) . ":$links->[$_]>" } 0 .. $#$sl;
	my @tl = map { tl_list($groups[$back{$_}]) . "<$_:" . ($back{$_} + 1) . '>' } 1 .. @$tl;
	$rules{"$lhs<0:0> -> @sl <=> " . ($map->{$type} // $type) . "<0:0> -> @tl"} = 1;
}
print $out "$_\n" for sort keys %rules;
for my $tag (sort keys %$lemmas) {
	my $plain = caseless($tags->{$tag});
	my ($main) = sort { $plain->{$b} <=> $plain->{$a} || $a cmp $b } keys %$plain;
	my %other;
	for (sort keys %{$lemmas->{$tag}}) {
		my ($sLemma, $tLemma, $tTag) = split /\t/;
		$tTag = without_case($tTag);
		my $n = $lemmas->{$tag}{$_};
		push @{$other{$sLemma}}, "$tTag\{lem=\"$tLemma\",freq=$n}" if $tTag ne $main && $n >= $cond->{min_freq};
	}
	print $out "${tag}__$_<0:0> -> _<1:1> <=> |" . join('|', @{$other{$_}}) . "|<0:0> -> _<1:1>\n" for sort keys %other;
}
close $out;
