#!/usr/bin/perl
# Stand-in for the extractor of structure-changing clause rules. Reads the clause alignment file
# and writes struc_change beside it with one rule for each pattern of a source clause whose
# chunks are aligned one to one, in another order, with the chunks of a target clause (target
# chunks aligned with nothing, such as a comma, left out): MC<0:0> -> NC{case=Nom}<1:1> VC<2:2>
# NC{case=Acc}<3:4> ADVC<4:3> <=> MC<0:0> -> NC<1:1> VC<2:2> ADVC<3:4> NC<4:3> [1.0], the clause
# keeping its source type and a source chunk carrying the case of its target words, the weight
# the times seen.
# The conditions file CONDITIONS ("key value" lines) sets min_freq, the times a pattern must be
# seen, and max_len, the most chunks it may have.
# Usage: make_struc_change_clause.pl CLAUSE_ALIGNMENT SL_TL RULE_ID CONDITIONS
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use RuleGen;

my ($input, $pair, $ruleId, $condFile) = @ARGV;
my $cond = read_conf($condFile);
my $patterns = clause_patterns(read_alignments($input));
my $out = open_out($input, 'struc_change', '>');
my %rules;
for (values %$patterns) {
	my ($pattern, $count) = @$_;
	my ($type, $sl, $tl, $links) = @$pattern;
	next if preserved($pattern) || $count < $cond->{min_freq} || @$sl > $cond->{max_len};
	my %back = map { ($links->[$_] => $_ + 1) } 0 .. $#$links;
	my @sl = map { "$sl->[$_]<" . ($_ + 1) . ":$links->[$_]>" } 0 .. $#$sl;
	my @tl = map { "$tl->[$_]<" . ($_ + 1) . ':' . $back{$_ + 1} . '>' } 0 .. $#$tl;
	$rules{"$type<0:0> -> @sl <=> $type<0:0> -> @tl"} += $count;
}
print $out "$_ [$rules{$_}.0]\n" for sort keys %rules;
close $out;
