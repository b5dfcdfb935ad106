/*
 * The security rules of a BaaS project: match blocks of paths, each allowing actions when a
 * condition holds. Conditions are CEL expressions, kept as text and checked by the CEL parser.
 *
 *   rules_version = '2';
 *   service baas.database {
 *     match /projects/{project}/items/{item} {
 *       allow read: if request.auth != null;
 *       allow create, update: if request.auth.uid == request.resource.data.owner;
 *     }
 *   }
 */
grammar CelRules;

rules     : version? (service | match)+ EOF ;
version   : RULES_VERSION '=' STRING ';' ;
service   : SERVICE name ('.' name)* '{' match* '}' ;
match     : MATCH path '{' (match | allow)* '}' ;
path      : ('/' segment)+ ;
segment   : '{' name ('=' '**')? '}' | (name | NUMBER | '-' | '.')+ ;
allow     : ALLOW action (',' action)* (':' IF condition)? ';' ;
action    : READ | WRITE | GET | LIST | CREATE | UPDATE | DELETE ;
condition : ~';'+ ;
name      : IDENT | action | SERVICE | MATCH | ALLOW | IF ;

RULES_VERSION : 'rules_version' ;
SERVICE   : 'service' ;
MATCH     : 'match' ;
ALLOW     : 'allow' ;
IF        : 'if' ;
READ      : 'read' ;
WRITE     : 'write' ;
GET       : 'get' ;
LIST      : 'list' ;
CREATE    : 'create' ;
UPDATE    : 'update' ;
DELETE    : 'delete' ;
IDENT     : [a-zA-Z_$] [a-zA-Z0-9_$]* ;
NUMBER    : [0-9]+ ;
STRING    : '\'' (~['\\] | '\\' .)* '\'' | '"' (~["\\] | '\\' .)* '"' ;
COMMENT   : ('//' ~[\r\n]* | '/*' .*? '*/') -> skip ;
WS        : [ \t\r\n]+ -> skip ;
OTHER     : . ;
