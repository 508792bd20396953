/**
 * Lexer of the QEP expression language, a small subset of Kotlin. Token names follow the Kotlin
 * grammar. QepAstBuilder compares token numbers, so the order of the rules up to NullLiteral is
 * fixed: CONJ = 26, DISJ = 27, ASSIGNMENT = 32, FloatLiteral = 49 up to NullLiteral = 54.
 */
lexer grammar QepLexer;

@members {
    // A '}' without its '{' stays a token that the parser reports, instead of failing the lexer.
    override fun popMode(): Int = if (_modeStack.isEmpty) _mode else super.popMode()
}

DelimitedComment: '/*' (DelimitedComment | .)*? '*/' -> channel(HIDDEN);
LineComment: '//' ~[\r\n]* -> channel(HIDDEN);
WS: [\u0020\u0009\u000C]+ -> channel(HIDDEN);
NL: '\n' | '\r' '\n'?;

fragment Hidden: DelimitedComment | LineComment | WS;

DOT: '.';
COMMA: ',';
LPAREN: '(';
RPAREN: ')';
LSQUARE: '[';
RSQUARE: ']';
// Braces push and pop the default mode, so that '}' ends a "${...}" inside a string.
LCURL: '{' -> pushMode(DEFAULT_MODE);
RCURL: '}' -> popMode;
MULT: '*';
MOD: '%';
DIV: '/';
ADD: '+';
SUB: '-';
INCR: '++';
DECR: '--';
ARROW: '->';
QUEST_NO_WS: '?';
LANGLE: '<';
RANGLE: '>';
LE: '<=';
GE: '>=';
CONJ: '&&';
DISJ: '||';
EXCL_WS: '!' Hidden;
EXCL_NO_WS: '!';
COLON: ':';
SEMICOLON: ';';
ASSIGNMENT: '=';
ADD_ASSIGNMENT: '+=';
SUB_ASSIGNMENT: '-=';
MULT_ASSIGNMENT: '*=';
DIV_ASSIGNMENT: '/=';
MOD_ASSIGNMENT: '%=';
EXCL_EQ: '!=';
EQEQ: '==';

IF: 'if';
ELSE: 'else';
WHEN: 'when';
IN: 'in';
NOT_IN: '!in' (Hidden | NL);

QUOTE_OPEN: '"' -> pushMode(LineString);
TRIPLE_QUOTE_OPEN: '"""' -> pushMode(MultiLineString);

VAL: 'val';
VAR: 'var';

fragment DecDigits: [0-9]+;
fragment DoubleExponent: [eE] [+-]? DecDigits;

FloatLiteral: (DoubleLiteral | DecDigits) [fF];
DoubleLiteral: DecDigits? '.' DecDigits DoubleExponent? | DecDigits DoubleExponent;
IntegerLiteral: DecDigits;
LongLiteral: DecDigits 'L';
BooleanLiteral: 'true' | 'false';
NullLiteral: 'null';

Identifier: [\p{L}_] [\p{L}\p{Nd}_]*;

// Any other character becomes a token of its own, so that the parser reports it as an error.
ErrorCharacter: .;

mode LineString;

QUOTE_CLOSE: '"' -> popMode;
LineStrText: ~('\\' | '"' | '$')+ | '$';
LineStrEscapedChar: '\\' [tbrn'"\\$] | '\\u' [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F];
LineStrExprStart: '${' -> pushMode(DEFAULT_MODE);

mode MultiLineString;

TRIPLE_QUOTE_CLOSE: MultiLineStringQuote? '"""' -> popMode;
MultiLineStringQuote: '"'+;
MultiLineStrText: ~('"' | '$')+ | '$';
MultiLineStrExprStart: '${' -> pushMode(DEFAULT_MODE);
