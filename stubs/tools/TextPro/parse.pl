#!/usr/bin/perl
# Part of the TextPro stand-in (see parse.sh): tags a UTF-8 Italian text from a word list and
# suffix rules, groups the words of each sentence into phrases by their tags and writes the
# TextPro tag file INPUT.utf.txp and the parser file INPUT.utf.const.mrg.
# Usage: parse.pl WORD_LIST INPUT
use strict;
use warnings;
use utf8;
use feature 'unicode_strings';

my ($lexfile, $input) = @ARGV;
my %lex;
open(my $lf, '<:encoding(UTF-8)', $lexfile) or die "cannot read $lexfile\n";
while (<$lf>) {
	chomp;
	next if /^\s*(#|$)/;
	my ($word, $tag, $lemma, $morph) = split /\t/;
	$lex{$word} = [$tag, $lemma, $morph];
}
close $lf;

# tag, lemma and morphology of a word missing from the list
sub guess {
	my ($tok, $first) = @_;
	return ('XPS', $tok) if $tok =~ /^[.!?]$/;
	return ('XPW', $tok) if $tok =~ /^[,;:]$/;
	return ('N', $tok) if $tok =~ /^\d/;
	return ('XPO', $tok) if $tok =~ /^\W$/;
	return ('SPN', $tok, "$tok+pn") if !$first && $tok =~ /^\p{Lu}/;
	my $w = lc $tok;
	return ('B', $w, "$w+adv") if $w =~ /mente$/;
	return ('VF', $w, "$w+v+infinito+pres") if $w =~ /(are|ere|ire)$/;
	return ('SS', $w, "$w+n+f+sing") if $w =~ /a$/;
	return ('SP', "$1o", "$1o+n+m+plur") if $w =~ /^(.+)i$/;
	return ('SS', $w, "$w+n+m+sing");
}

open(my $in, '<:encoding(UTF-8)', $input) or die "cannot read $input\n";
my $text = do { local $/; <$in> };
close $in;

# sentences of [token, tag, lemma, morphology]
my @sents = ([]);
my $first = 1;
for my $tok ($text =~ /(\w+'|\w+|[^\w\s])/g) {
	my $entry = $lex{$tok} || $lex{lc $tok};
	my @w = ($tok, $entry ? @$entry : guess($tok, $first));
	push @{$sents[-1]}, \@w;
	$first = $w[1] eq 'XPS';
	push @sents, [] if $first;
}
pop @sents unless @{$sents[-1]};

# phrase of a tag: N (noun group), P (preposition), V (verb), A (adjective), B (adverb), '' (none)
sub cls {
	my $t = shift;
	return $t =~ /^(R|S|PE|N$|D)/ ? 'N' : $t =~ /^E/ ? 'P' : $t =~ /^V/ ? 'V' : $t =~ /^A/ ? 'A'
		: $t =~ /^B/ ? 'B' : '';
}

open(my $txp, '>:encoding(UTF-8)', "$input.utf.txp") or die "cannot write $input.utf.txp\n";
open(my $mrg, '>:encoding(UTF-8)', "$input.utf.const.mrg") or die "cannot write $input.utf.const.mrg\n";
print $txp "# FILE: $input\n# FIELDS: token\ttokensent\tpos\tlemma\tcomp_morpho\n";
for my $s (@sents) {
	my @w = @$s;
	for my $i (0 .. $#w) {
		my ($tok, $tag, $lemma, $morph) = @{$w[$i]};
		print $txp join("\t", $tok, $i == $#w ? '<eos>' : '-', $tag, $lemma, defined $morph ? $morph : ()), "\n";
	}
	# a noun group runs over articles, adjectives and nouns until an article follows a noun; an
	# adjective joins it when a noun group is open or a noun follows; a preposition heads a PX
	# around the noun group after it
	my @out;
	my $i = 0;
	while ($i <= $#w) {
		my $c = cls($w[$i][1]);
		my $next = $i < $#w ? cls($w[$i + 1][1]) : '';
		my $leaf = "($w[$i][1] $w[$i][0])";
		if ($c eq 'N' || ($c eq 'A' && $next eq 'N')) {
			my @np;
			my $noun = 0;
			while ($i <= $#w && (cls($w[$i][1]) eq 'N' || cls($w[$i][1]) eq 'A')
					&& !($noun && $w[$i][1] =~ /^R/)) {
				$noun ||= $w[$i][1] =~ /^(S|PE)/;
				push @np, "($w[$i][1] $w[$i][0])";
				$i++;
			}
			push @out, "(NP " . join(' ', @np) . ")";
			next;
		}
		if ($c eq 'P' && ($next eq 'N' || $next eq 'A')) {
			push @out, $leaf;
			$i++;
			next;
		}
		push @out, $c eq 'V' ? "(VP $leaf)" : $c eq 'A' ? "(ADJP $leaf)" : $c eq 'B' ? "(ADVP $leaf)" : $leaf;
		$i++;
	}
	# join a preposition with the noun group after it, and verbs or adverbs that follow each other
	my @tree;
	for my $o (@out) {
		if (@tree && $tree[-1] =~ /^\(E\w* / && $o =~ /^\(NP /) {
			$tree[-1] = "(PX $tree[-1] $o)";
		} elsif (@tree && $o =~ /^\((VP|ADVP) (.*)\)$/ && index($tree[-1], "($1 ") == 0) {
			substr($tree[-1], -1) = " $2)";
		} else {
			push @tree, $o;
		}
	}
	print $mrg "( (S " . join(' ', @tree) . ") )\n";
}
close $txp;
close $mrg;
