#!/usr/bin/perl
# Stand-in for the TreeTagger tagger and chunker (English and German): tokenises a Latin-1
# text, tags and lemmatises each token from the word list lib/<language>.lex (token TAB tag TAB
# lemma) and the suffix rules below, and brackets chunks by runs of tags. It prints one
# "token TAB tag TAB lemma" line per token and <NC>, <VC>, <PC>, <ADJC>, <ADVC> lines around
# chunks, in the form TreeTagger's chunker writes (no blank lines). "." "!" "?" end a sentence.
# SGML tags in the text, such as <s> and </s>, pass through unchanged on lines of their own.
# Usage: tag-chunk.pl english|german INPUT
use strict;
use warnings;
use utf8;
use feature "unicode_strings";
use File::Basename;

my ($lang, $input) = @ARGV;
my %lex;
open(my $lf, '<:encoding(UTF-8)', dirname($0) . "/../lib/$lang.lex") or die "no word list for $lang\n";
while (<$lf>) {
	chomp;
	next if /^\s*(#|$)/;
	my ($word, $tag, $lemma) = split /\t/;
	$lex{$word} = [$tag, $lemma];
}
close $lf;

# Per language: the tags of the sentence end and the comma, the tag classes the chunker
# groups, and the words that join clauses rather than head a prepositional chunk.
my %conf = (
	english => { sent => 'SENT', comma => ',', num => 'CD',
		det => qr/^(DT|PP\$|CD)$/, noun => qr/^(NN|NNS|NP|PP)$/, adj => qr/^JJ/,
		verb => qr/^(MD|VB|VH|VV|TO)/, adv => qr/^RB/, prep => qr/^IN$/, pron => qr/^PP$/,
		subord => qr/^(because|that|if|when|while|although)$/i },
	german => { sent => '$.', comma => '$,', num => 'CARD',
		det => qr/^(ART|PPOSAT|PIAT|CARD)$/, noun => qr/^(NN|NE|PPER|PIS)$/, adj => qr/^ADJ/,
		verb => qr/^(V|PTKZU)/, adv => qr/^(ADV|PTKNEG)$/, prep => qr/^(APPR|APPRART)$/, pron => qr/^PPER$/,
		subord => qr/^$/ },
);
my $c = $conf{$lang} or die "unknown language $lang\n";

sub guess {
	my ($tok, $first) = @_;
	return ($c->{sent}, $tok) if $tok =~ /^[.!?]$/;
	return ($c->{comma}, $tok) if $tok eq ',';
	return ($c->{num}, $tok) if $tok =~ /^\d/;
	return ($lang eq 'english' ? ':' : '$(', $tok) if $tok =~ /^\W$/;
	if ($lang eq 'english') {
		return ('NP', $tok) if !$first && $tok =~ /^[A-Z]/;
		return ('RB', $tok) if $tok =~ /ly$/;
		return ('VVG', $1) if $tok =~ /^(\w\w+)ing$/;
		return ('VVD', $1) if $tok =~ /^(\w\w+)ed$/;
		return ('NNS', $1) if $tok =~ /^(\w\w+[^s])s$/;
		return ('NN', $tok);
	}
	return ('NN', $tok) if $tok =~ /^[A-ZÄÖÜ]/;
	return ('ADJD', $tok) if $tok =~ /(ig|lich|isch)$/;
	return ('VVINF', $tok) if $tok =~ /en$/;
	return ('VVFIN', "$1en") if $tok =~ /^(\w\w+)t$/;
	return ('ADV', $tok);
}

open(my $in, '<:encoding(iso-8859-1)', $input) or die "cannot read $input\n";
my $text = do { local $/; <$in> };
close $in;
binmode STDOUT, ':encoding(iso-8859-1)';

my @tokens = $text =~ /(<\/?\w[^<>\s]*>|\w+(?:[-'.]\w+)*|[^\w\s])/g;
my @words;
my $first = 1;
for my $tok (@tokens) {
	if ($tok =~ /^</) {
		push @words, [$tok, '', ''];
		$first = 1;
		next;
	}
	my $entry = $lex{$tok} || ($first ? $lex{lcfirst $tok} : undef) || $lex{lc $tok};
	my ($tag, $lemma) = $entry ? @$entry : guess($tok, $first);
	push @words, [$tok, $tag, $lemma];
	$first = $tag eq $c->{sent};
}

# chunk class of each word: NC, VC, ADJC, ADVC, P (a preposition) or '' (outside chunks)
my @cls;
for my $i (0 .. $#words) {
	my $t = $words[$i][1];
	my $next = $i < $#words ? $words[$i + 1][1] : '';
	$cls[$i] = $t =~ $c->{det} || $t =~ $c->{noun} ? 'NC'
		: $t =~ $c->{adj} ? ($next =~ $c->{noun} || $next =~ $c->{adj} ? 'NC' : 'ADJC')
		: $t =~ $c->{verb} ? 'VC'
		: $t =~ $c->{adv} ? 'ADVC'
		: $t =~ $c->{prep} && $words[$i][0] !~ $c->{subord} && $next =~ /$c->{det}|$c->{noun}|$c->{adj}/ ? 'P'
		: '';
}

my $open = '';
my $pc = 0;
sub close_chunk {
	print "</$open>\n" if $open;
	print "</PC>\n" if $pc;
	$open = '';
	$pc = 0;
}
for my $i (0 .. $#words) {
	my ($tok, $tag, $lemma) = @{$words[$i]};
	my $cl = $cls[$i];
	if ($tag eq '') {
		close_chunk();
		print "$tok\n";
		next;
	}
	# a noun chunk ends after its noun, unless another noun follows directly
	my $newNP = $cl eq 'NC' && $open eq 'NC' && $i > 0 && ($words[$i - 1][1] =~ $c->{noun})
		&& !($tag =~ $c->{noun} && $tag !~ $c->{pron} && $words[$i - 1][1] !~ $c->{pron});
	if ($cl eq 'P') {
		close_chunk();
		print "<PC>\n$tok\t$tag\t$lemma\n";
		$pc = 1;
		next;
	}
	if ($cl ne $open || $newNP) {
		if ($pc && $open eq '' && $cl eq 'NC') {
			$open = 'NC';
			print "<NC>\n";
		} else {
			close_chunk();
			if ($cl) {
				print "<$cl>\n";
				$open = $cl;
			}
		}
	}
	print "$tok\t$tag\t$lemma\n";
}
close_chunk();
