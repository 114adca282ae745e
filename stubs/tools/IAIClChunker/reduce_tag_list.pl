#!/usr/bin/perl
# Stand-in for the tag list reducer. Reads one full tag a line and prints the reduced tags,
# separated by single spaces, in input order: the inflection values (case, number, gender,
# person, tense, mood, degree, definiteness) are dropped from the end of a dotted tag, so that
# NN.N.Reg.Nom.Sg.Fem becomes NN.N.Reg and VVFIN.VFIN.Full.3.Sg.Pres.Ind becomes VVFIN.VFIN.Full;
# other tags stay as they are.
# Usage: reduce_tag_list.pl INPUT SL_TL sl|tl
use strict;
use warnings;

my ($input) = @ARGV;
open(my $in, '<:encoding(UTF-8)', $input) or die "cannot read $input\n";
binmode STDOUT, ':encoding(UTF-8)';
my $inflection = qr/^(Nom|Acc|Dat|Gen|Sg|Pl|Masc|Fem|Neut|[123]|Pres|Past|Ind|Subj|Pos|Comp|Sup|Def|Indef|\*|-)$/;
my @reduced;
while (my $tag = <$in>) {
	chomp $tag;
	next if $tag eq '';
	my @parts = split /\./, $tag;
	pop @parts while @parts > 1 && $parts[-1] =~ $inflection;
	$tag = join('.', @parts) if @parts > 1;
	push @reduced, $tag;
}
close $in;
print join(' ', @reduced);
