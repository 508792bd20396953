/**
 * Parser of the QEP expression language, a small subset of the Kotlin grammar. QepAstBuilder
 * builds the AST from it. Rules that the builder leaves to the default visitChildren (expression,
 * unaryPrefix, valueArgument, whenCondition, infixOperation, infixFunctionCall, semis) end in
 * their meaningful child, because that visit returns the last child's result.
 */
parser grammar QepParser;

options { tokenVocab = QepLexer; }

script: NL* statements EOF;

statements: (statement (semis statement)*)? semis?;

statement: assignment | expression;

block: LCURL NL* statements NL* RCURL;

assignment: (VAL | VAR)? simpleIdentifier ASSIGNMENT NL* expression;

// No compound assignment, 'in' or infix call has a node in the AST: these rules are not used
// by the others, so such input is a syntax error.
assignmentAndOperator: ADD_ASSIGNMENT | SUB_ASSIGNMENT | MULT_ASSIGNMENT | DIV_ASSIGNMENT | MOD_ASSIGNMENT;

inOperator: IN | NOT_IN;

directlyAssignableExpression: simpleIdentifier assignableSuffix*;

assignableSuffix: indexingSuffix | navigationSuffix;

identifier: simpleIdentifier (NL* DOT simpleIdentifier)*;

expression: disjunction;

disjunction: conjunction (NL* DISJ NL* conjunction)*;

conjunction: equality (NL* CONJ NL* equality)*;

equality: comparison (equalityOperator NL* comparison)*;

comparison: infixOperation (comparisonOperator NL* infixOperation)*;

infixOperation: elvisExpression;

elvisExpression: infixFunctionCall (NL* elvis NL* infixFunctionCall)*;

elvis: QUEST_NO_WS COLON;

infixFunctionCall: additiveExpression;

additiveExpression: multiplicativeExpression (additiveOperator NL* multiplicativeExpression)*;

multiplicativeExpression: prefixUnaryExpression (multiplicativeOperator NL* prefixUnaryExpression)*;

prefixUnaryExpression: unaryPrefix* postfixUnaryExpression;

unaryPrefix: prefixUnaryOperator;

postfixUnaryExpression: primaryExpression postfixUnarySuffix*;

postfixUnarySuffix: postfixUnaryOperator | callSuffix | indexingSuffix | navigationSuffix;

// A call with arguments and a trailing lambda, f(1) { ... }, gives two suffixes.
callSuffix: valueArguments | lambdaLiteral;

indexingSuffix: LSQUARE NL* expression NL* RSQUARE;

navigationSuffix: memberAccessOperator NL* simpleIdentifier;

valueArguments
    : LPAREN NL* RPAREN
    | LPAREN NL* valueArgument (NL* COMMA NL* valueArgument)* (NL* COMMA)? NL* RPAREN
    ;

valueArgument: expression;

primaryExpression
    : parenthesizedExpression
    | simpleIdentifier
    | literalConstant
    | stringLiteral
    | collectionLiteral
    | ifExpression
    | whenExpression
    | block
    ;

parenthesizedExpression: LPAREN NL* expression NL* RPAREN;

collectionLiteral: LSQUARE NL* (expression (NL* COMMA NL* expression)* (NL* COMMA)? NL*)? RSQUARE;

literalConstant: BooleanLiteral | IntegerLiteral | FloatLiteral | DoubleLiteral | LongLiteral | NullLiteral;

stringLiteral: lineStringLiteral | multiLineStringLiteral;

lineStringLiteral: QUOTE_OPEN (lineStringContent | lineStringExpression)* QUOTE_CLOSE;

lineStringContent: LineStrText | LineStrEscapedChar;

lineStringExpression: LineStrExprStart NL* expression NL* RCURL;

multiLineStringLiteral: TRIPLE_QUOTE_OPEN (multiLineStringContent | multiLineStringExpression)* TRIPLE_QUOTE_CLOSE;

multiLineStringContent: MultiLineStrText | MultiLineStringQuote;

multiLineStringExpression: MultiLineStrExprStart NL* expression NL* RCURL;

lambdaLiteral: LCURL NL* (simpleIdentifier (NL* COMMA NL* simpleIdentifier)* NL* ARROW NL*)? statements NL* RCURL;

ifExpression: IF NL* LPAREN NL* expression NL* RPAREN NL* controlStructureBody (NL* ELSE NL* controlStructureBody)?;

controlStructureBody: block;

whenExpression: WHEN NL* LCURL NL* (whenEntry NL*)* NL* RCURL;

whenEntry
    : whenCondition (NL* COMMA NL* whenCondition)* NL* ARROW NL* controlStructureBody semi?
    | ELSE NL* ARROW NL* controlStructureBody semi?
    ;

whenCondition: expression;

semis: (SEMICOLON | NL)+;

semi: (SEMICOLON | NL) NL*;

comparisonOperator: LANGLE | RANGLE | LE | GE;

equalityOperator: EXCL_EQ | EQEQ;

multiplicativeOperator: MULT | DIV | MOD;

additiveOperator: ADD | SUB;

prefixUnaryOperator: INCR | DECR | SUB | ADD | excl;

postfixUnaryOperator: INCR | DECR;

memberAccessOperator: NL* DOT | NL* safeNav;

safeNav: QUEST_NO_WS DOT;

excl: EXCL_NO_WS | EXCL_WS;

simpleIdentifier: Identifier;
