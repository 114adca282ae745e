#!/usr/bin/perl
# Stand-in for the clause chunker. Reads the chunker format (<s id="N">, one line a word with
# eight TAB fields ending in the clause column, </s>) and writes INPUT.cl with the clause column
# set: a subordinate clause (SC) starts at a subordinating conjunction, a main clause (MC) at
# the start of a sentence and after a comma that no subordinating word follows. The number
# after the label changes with every new clause.
# Usage: make_clause.pl INPUT SL_TL sl|tl 1
use strict;
use warnings;

my ($input) = @ARGV;
my $subord = qr/^(KOUS|KOUI|PWAV|CS)(\.|$)|^(because|that|if|when|while|although|weil|dass|wenn|ob|als)$/i;
open(my $in, '<:encoding(UTF-8)', $input) or die "cannot read $input\n";
open(my $out, '>:encoding(UTF-8)', "$input.cl") or die "cannot write $input.cl\n";
my ($label, $n, $afterComma) = ('MC', 0, 0);
while (my $line = <$in>) {
	chomp $line;
	if ($line =~ /^</) {
		($label, $n, $afterComma) = ('MC', 0, 0);
		print $out "$line\n";
		next;
	}
	my @f = split /\t/, $line;
	if ($f[2] =~ $subord && $f[2] ne 'IN' || $f[2] eq 'IN' && $f[3] =~ $subord) {
		($label, $n) = ('SC', $n + 1);
	} elsif ($afterComma) {
		($label, $n) = ('MC', $n + 1);
	}
	$afterComma = $f[1] eq ',';
	$f[-1] = "$label$n";
	print $out join("\t", @f), "\n";
}
close $in;
close $out;
