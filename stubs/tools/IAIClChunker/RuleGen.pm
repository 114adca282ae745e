# Shared part of the rule-extraction stand-ins (mapping_chunk.pl ... app_equivalent_class.pl):
# reads the alignment files that the rule generator writes (chunkAlignmentVerbose.txt,
# clauseAlignmentVerbose.txt), the chunk and tag maps and the settings, and writes the target
# symbol lists of the grammar and template files.
package RuleGen;
use strict;
use warnings;
use File::Basename;
use Exporter 'import';
our @EXPORT = qw(read_alignments chunk_type reduce_tag without_case case_groups caseless word_groups word_maps
	tl_list clause_patterns chunk_patterns sentence_patterns preserved read_map read_tag_map read_conf
	out_file open_out);

# Reads an alignment file into a list of sentences; a sentence is a list of alignments, an
# alignment a hash with "source" and "target" lists of blocks, a block a list of words. A word is
# a hash of the line's columns: idx, form, pos, lemma, phrase (type and index, without the
# aligned target phrases), clause, and the aligned words' al (indices), al_pos, al_lemma,
# al_phrase lists.
sub read_alignments {
	my ($file) = @_;
	open(my $in, '<:encoding(UTF-8)', $file) or die "cannot read $file\n";
	my (@sents, $ali, $side);
	while (my $line = <$in>) {
		chomp $line;
		if ($line =~ /^<s /) {
			push @sents, [];
		} elsif ($line =~ /^\s*<alignment>/) {
			$ali = { source => [], target => [] };
			push @{$sents[-1]}, $ali;
		} elsif ($line =~ /^\s*<(source|target)>/) {
			$side = $1;
			push @{$ali->{$side}}, [];
		} elsif ($line =~ /^\d/) {
			my @f = split /\t/, $line;
			my ($phrase) = split /:/, $f[4];
			push @{$ali->{$side}[-1]}, { idx => $f[0], form => $f[1], pos => $f[2], lemma => $f[3],
				phrase => $phrase, clause => $f[5], al => [split /_/, $f[6] // ''], al_pos => [split /_/, $f[8] // ''],
				al_lemma => [split /_/, $f[9] // ''], al_phrase => [split /_/, $f[10] // ''] };
		}
	}
	close $in;
	return \@sents;
}

# The chunk or clause type of a label: NC3 gives NC, --12 gives --.
sub chunk_type {
	my ($label) = @_;
	$label =~ s/\d+$//;
	return $label;
}

my $inflection = qr/^(Nom|Acc|Dat|Gen|Sg|Pl|Masc|Fem|Neut|[123]|Pres|Past|Ind|Subj|Pos|Comp|Sup|Def|Indef)$/;

# A tag as the templates write it: a tag that carries inflection values loses them from its end
# (VVFIN.VFIN.Full.3.Sg.Pres.Ind gives VVFIN.VFIN.Full) but keeps its case, the values before
# the case becoming "*", so that the generator reads the case from it, and a noun its number
# after the case (NN.N.Reg.Nom.Pl.Fem gives NN.N.Reg.Nom.Pl, ART.ART.Def.Nom.Sg.Masc gives
# ART.ART.*.Nom, the article taking the noun's number by agreement); a tag without any keeps
# only its first part (KOUS.CONJ.SubFin gives KOUS, $..SYM.Pun.Sent gives $.). Plain tags stay
# as they are.
sub reduce_tag {
	my ($tag) = @_;
	my ($first, $rest) = $tag =~ /^(\$\.|[^.]+)(?:\.(.*))?$/ or return $tag;
	return $first unless defined $rest;
	my @parts = split /\./, $rest, -1;
	return $first unless grep { $_ =~ $inflection } @parts;
	my ($case) = grep { $parts[$_] =~ /^(Nom|Acc|Dat|Gen)$/ } 0 .. $#parts;
	if (defined $case) {
		splice @parts, $case + ($parts[0] eq 'N' && ($parts[$case + 1] // '') =~ /^(Sg|Pl)$/ ? 2 : 1);
		$parts[$_] = '*' for grep { $parts[$_] =~ $inflection } 0 .. $case - 1;
	} else {
		pop @parts while @parts && ($parts[-1] =~ $inflection || $parts[-1] eq '-' || $parts[-1] eq '*');
	}
	return join('.', $first, @parts);
}

# The case a reduced tag carries, or '' (ART.ART.*.Nom and NN.N.Reg.Nom.Pl give Nom).
sub case_of {
	my ($tag) = @_;
	return $tag =~ /\.(Nom|Acc|Dat|Gen)(\.(Sg|Pl))?$/ ? $1 : '';
}

# A reduced tag without its case (ART.ART.*.Nom gives ART.ART); a noun keeps its number
# (NN.N.Reg.Nom.Pl gives NN.N.Reg.*.Pl).
sub without_case {
	my ($tag) = @_;
	$tag =~ s/(\.\*)*\.(Nom|Acc|Dat|Gen)$// or $tag =~ s/\.(Nom|Acc|Dat|Gen)(\.(Sg|Pl))$/.*$2/;
	return $tag;
}

# The target tags of a tag map entry by the case they carry: case ('' for none) => { target tag
# => count }. Each group is a template of its own, so that a chunk rule can link the case that
# its words were aligned with.
sub case_groups {
	my ($counts) = @_;
	my %groups;
	$groups{case_of($_)}{$_} = $counts->{$_} for keys %$counts;
	return \%groups;
}

# The target tags of a tag map entry without their case, counted together: { tag => count }.
sub caseless {
	my ($counts) = @_;
	my %plain;
	$plain{without_case($_)} += $counts->{$_} for keys %$counts;
	return \%plain;
}

# Counts the reduced target tags that the words of each source tag, whole as the source words
# carry it (NN.N.Reg.Nom.Pl.Fem), are aligned with (words with exactly one aligned word only;
# punctuation, tokens without a letter or digit, is left to the rules the translator makes for
# words without a template): tag => { target tag => count }, and
# the same by lemma pair: tag => { "source lemma TAB target lemma TAB target tag" => count }.
sub word_maps {
	my ($sents) = @_;
	my (%tags, %lemmas);
	for my $sent (@$sents) {
		for my $ali (@$sent) {
			for my $word (map { @$_ } @{$ali->{source}}) {
				next unless @{$word->{al}} == 1 && $word->{form} =~ /\w/;
				my $s = $word->{pos};
				my $t = reduce_tag($word->{al_pos}[0]);
				$tags{$s}{$t}++;
				$lemmas{$s}{"$word->{lemma}\t$word->{al_lemma}[0]\t$t"}++;
			}
		}
	}
	return (\%tags, \%lemmas);
}

# The case of the target words that the words of a source block are aligned with (the first
# found), or ''.
sub block_case {
	my ($words) = @_;
	my ($case) = grep { $_ } map { case_of(reduce_tag($_)) } map { @{$_->{al_pos}} } @$words;
	return $case // '';
}

# A source chunk label with the case of its block: NC{case=Nom}, or NC without a case.
sub with_case {
	my ($label, $words) = @_;
	my $case = block_case($words);
	return $case ? "$label\{case=$case}" : $label;
}

# The units (chunks of a clause, words of a chunk) of one side of an alignment of one source
# and one target block, in order, as [label, aligned target labels, type]. A source word has its
# whole tag as its type, a target word its reduced tag. A source chunk whose words are aligned
# with words of a case has the type with that case: NC{case=Nom}.
sub units {
	my ($block, $chunks, $target) = @_;
	my (@units, %at, %words);
	for my $word (@$block) {
		my $label = $chunks ? $word->{phrase} : $word->{idx};
		my $type = $chunks ? chunk_type($word->{phrase}) : $target ? reduce_tag($word->{pos}) : $word->{pos};
		unless (exists $at{$label}) {
			$at{$label} = @units;
			push @units, [$label, {}, $type];
		}
		$units[$at{$label}][1]{$_} = 1 for @{$chunks ? $word->{al_phrase} : $word->{al}};
		push @{$words{$label}}, $word;
	}
	$_->[2] = with_case($_->[2], $words{$_->[0]}) for $chunks ? @units : ();
	return @units;
}

# The patterns of the alignments of exactly one source and one target block (clauses in the
# clause file, chunks in the chunk file) whose units are aligned one to one: each source unit
# (chunk of the clause, word of the chunk) with exactly one unit of the target block. Target
# chunks aligned with nothing (a comma) are left out; a target word must not be. A pattern is
# [type (the source clause type, or the source chunk type), source types, target types, links,
# source chunk label with its case (see with_case)], the link of source unit i being the position of its target unit; equal
# patterns are counted: "pattern key" => [pattern, count].
sub patterns {
	my ($sents, $chunks) = @_;
	my %patterns;
	for my $ali (map { @$_ } @$sents) {
		next unless @{$ali->{source}} == 1 && @{$ali->{target}} == 1;
		my @sl = units($ali->{source}[0], $chunks);
		my @tl = units($ali->{target}[0], $chunks, 1);
		next if grep { keys(%{$_->[1]}) != 1 } @sl;
		my %sources;
		$sources{(keys %{$_->[1]})[0]}++ for @sl;
		next if grep { $_ > 1 } values %sources;
		@tl = grep { $sources{$_->[0]} } @tl if $chunks;
		next unless @tl == @sl;
		my %pos = map { ($tl[$_][0] => $_ + 1) } 0 .. $#tl;
		my @links = map { $pos{(keys %{$_->[1]})[0]} } @sl;
		next if grep { !defined } @links;
		my $first = $ali->{source}[0][0];
		my $type = chunk_type($chunks ? $first->{clause} : $first->{phrase});
		my @pattern = ($type, [map { $_->[2] } @sl], [map { $_->[2] } @tl], \@links,
			$chunks ? $type : with_case($type, $ali->{source}[0]));
		my $key = join("\t", $type, map { "@$_" } @pattern[1 .. 3]);
		$patterns{$key} //= [\@pattern, 0];
		$patterns{$key}[1]++;
	}
	return \%patterns;
}

sub clause_patterns { return patterns($_[0], 1) }

# The sequences of source clause types of the sentences, counted: "MC SC" => count.
sub sentence_patterns {
	my ($sents) = @_;
	my %patterns;
	for my $sent (@$sents) {
		my @words = sort { $a->{idx} <=> $b->{idx} } map { @$_ } map { @{$_->{source}} } @$sent;
		my @clauses;
		for (@words) {
			push @clauses, $_->{clause} unless @clauses && $clauses[-1] eq $_->{clause};
		}
		$patterns{join(' ', map { chunk_type($_) } @clauses)}++ if @clauses;
	}
	return \%patterns;
}

sub chunk_patterns { return patterns($_[0], 0) }

# The template groups (see case_groups) of the words of a chunk pattern, each by the case of
# its target word; empty when a word has none.
sub word_groups {
	my ($pattern, $tags) = @_;
	my ($type, $sl, $tl, $links) = @$pattern;
	my @groups = map { $tags->{$sl->[$_]} && case_groups($tags->{$sl->[$_]})->{case_of($tl->[$links->[$_] - 1])} } 0 .. $#$sl;
	return (grep { !$_ } @groups) ? () : @groups;
}

# True when the links of a pattern keep the source order.
sub preserved {
	my ($pattern) = @_;
	my @links = @{$pattern->[3]};
	return !grep { $links[$_] != $_ + 1 } 0 .. $#links;
}

# The target symbol list of a tag map entry, most frequent first: |ART.ART{freq=7}|.
sub tl_list {
	my ($counts) = @_;
	my @tags = sort { $counts->{$b} <=> $counts->{$a} || $a cmp $b } keys %$counts;
	return '|' . join('|', map { "$_\{freq=$counts->{$_}}" } @tags) . '|';
}

# A file of TAB-separated pairs (ChunkMapBare): key => value.
sub read_map {
	my ($file) = @_;
	my %map;
	open(my $in, '<:encoding(UTF-8)', $file) or return \%map;
	while (<$in>) {
		chomp;
		my @f = split /\t/;
		$map{$f[0]} = $f[1] if @f == 2;
	}
	close $in;
	return \%map;
}

# TagMapSLTL (source tag TAB target tag TAB count): source tag => { target tag => count }.
sub read_tag_map {
	my ($file) = @_;
	my %map;
	open(my $in, '<:encoding(UTF-8)', $file) or die "cannot read $file\n";
	while (<$in>) {
		chomp;
		my ($s, $t, $n) = split /\t/;
		$map{$s}{$t} = $n;
	}
	close $in;
	return \%map;
}

# A settings file of "key value" lines; # starts a comment.
sub read_conf {
	my ($file) = @_;
	my %conf = (min_freq => 1, max_len => 1000);
	open(my $in, '<:encoding(UTF-8)', $file) or die "cannot read $file\n";
	while (<$in>) {
		s/#.*//;
		my ($key, $value) = split;
		$conf{$key} = $value if defined $value;
	}
	close $in;
	return \%conf;
}

# The output file NAME beside the input file (the generator's working dir).
sub out_file {
	my ($input, $name) = @_;
	return dirname($input) . "/$name";
}

# Opens an output file beside the input file; MODE is '>' or '>>'.
sub open_out {
	my ($input, $name, $mode) = @_;
	my $file = out_file($input, $name);
	open(my $out, "$mode:encoding(UTF-8)", $file) or die "cannot write $file\n";
	return $out;
}

1;
