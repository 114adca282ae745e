#!/usr/bin/perl
# Stand-in for the Oslo-Bergen Tagger (Norwegian bokmål) wrapper run.sh. Reads UTF-8 text on
# standard input, tokenises it, and prints one "word TAB lemma TAB tag" line a token in the
# tagger's style (tags such as subst_appell_mask_ub_ent, verb_pres, clb) and one blank line after
# each sentence; "." "!" "?" end a sentence. Tags come from the word list below and from suffix
# rules for the words it lacks.
use strict;
use warnings;
use utf8;
use feature 'unicode_strings';
binmode STDIN, ':encoding(UTF-8)';
binmode STDOUT, ':encoding(UTF-8)';

my %lex = map { my @f = split /:/; (shift(@f), [@f]) } (
	'været:vær:subst_appell_nøyt_be_ent', 'vær:vær:subst_appell_nøyt_ub_ent',
	'er:være:verb_pres', 'var:være:verb_pret', 'har:ha:verb_pres', 'ser:se:verb_pres',
	'bjeffer:bjeffe:verb_pres', 'sover:sove:verb_pres', 'leser:lese:verb_pres',
	'meget:meget:adv', 'svært:svært:adv', 'ikke:ikke:adv',
	'bra:bra:adj_pos_ub_ent', 'stor:stor:adj_pos_mask_ub_ent', 'god:god:adj_pos_mask_ub_ent',
	'hunden:hund:subst_appell_mask_be_ent', 'hund:hund:subst_appell_mask_ub_ent',
	'katten:katt:subst_appell_mask_be_ent', 'mannen:mann:subst_appell_mask_be_ent',
	'boka:bok:subst_appell_fem_be_ent', 'bok:bok:subst_appell_fem_ub_ent',
	'en:en:det_mask_ent_kvant', 'ei:en:det_fem_ent_kvant', 'et:en:det_nøyt_ent_kvant',
	'den:den:det_mask_ent_dem', 'det:det:pron_nøyt_ent_pers_3', 'han:han:pron_mask_ent_pers_3_nom',
	'ham:han:pron_mask_ent_pers_3_akk', 'hun:hun:pron_fem_ent_pers_3_nom',
	'og:og:konj_clb', 'men:men:konj_clb', 'fordi:fordi:sbu', 'i:i:prep', 'på:på:prep',
	'med:med:prep', 'til:til:prep',
);

# lemma and tag of a word missing from the list
sub guess {
	my ($word, $first) = @_;
	my $w = lc $word;
	return ($w, 'clb') if $w =~ /^[.!?]$/;
	return ($w, 'komma') if $w eq ',';
	return ($w, 'symb') if $w =~ /^\W$/;
	return ($w, 'det_kvant') if $w =~ /^\d/;
	return ($word, 'subst_prop') if !$first && $word =~ /^\p{Lu}/;
	return ($1, 'subst_appell_mask_be_ent') if $w =~ /^(\w\w+)en$/;
	return ($w, 'adj_pos_ub_ent') if $w =~ /(ig|lig|sk)$/;
	return ("$1e", 'verb_pres') if $w =~ /^(\w\w+)er$/;
	return ($w, 'subst_appell_mask_ub_ent');
}

my $text = do { local $/; <STDIN> };
my $first = 1;
my $open = 0;
for my $tok ($text =~ /(\w+|[^\w\s])/g) {
	my $entry = $lex{lc $tok};
	my ($lemma, $tag) = $entry ? @$entry : guess($tok, $first);
	print "$tok\t$lemma\t$tag\n";
	$open = 1;
	$first = $tok =~ /^[.!?]$/;
	if ($first) {
		print "\n";
		$open = 0;
	}
}
print "\n" if $open;
