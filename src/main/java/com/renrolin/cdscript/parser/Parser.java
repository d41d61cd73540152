/*
 * Parses a stream of tokens from a TokenSource into a tree of TreeNode objects built through
 * nodeBuilder. Each parse method handles one rule: it switches on tail.kind, the next unconsumed
 * token, and advances with consumeToken. Where one token cannot pick a branch, it calls a try
 * method, which runs a scan method over the token chain from head without consuming anything; scan
 * methods return true on mismatch, so sequences stop early on true and alternatives reset cursor
 * before trying the next. On an error, createException gathers the expected kinds from the
 * expectedAt stamps, the static masks and a replay of recent lookaheads.
 */
package com.renrolin.cdscript.parser;

import com.renrolin.cdscript.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * tokenImages, passed to every detailed ParseException, is not declared in this class and so comes
 * from one of the two implemented interfaces.
 */
public class Parser implements ParserConstants, ParserTreeConstants {

    /**
     * One slot per decision point, 31 in all, written only in default branches. Each holds the
     * generation at which that point last fell through, or -1 if it never has; createException
     * reports a point's masked kinds only when its slot equals the current generation.
     */
    private final int[] expectedAt;
    /**
     * One chain per try method, indexed 0 to 5 in the order tryStatement, tryExpression,
     * tryPrimary, tryHead, tryTail, tryBlock; replayLookaheads uses the same index to pick which
     * scan to rerun.
     */
    private final LookaheadCall[] lookaheads;
    /**
     * One instance, created in the constructor, thrown by scanToken whenever a scan reaches its
     * depth limit on a matching token; every catch of it ignores its contents.
     */
    private final ParseError lookaheadFailure;
    /**
     * Bit j of entry i marks token kind j as expected at decision point i, the same i that indexes
     * expectedAt.
     */
    private static int[] expectedTokenMasks;
    /**
     * Written only by parseUnit's pre-scan; it stays true when no kind 9 or kind 7 token comes
     * before kind 0, and then selects the parseChoice path.
     */
    private boolean lookingAhead;
    /**
     * True only while replayLookaheads reruns scans; scanToken then records each kind it tests as
     * part of an expected-token path.
     */
    private boolean scanning;
    /**
     * Scan position in the token chain; lastCursor is the furthest token the current scan has
     * reached, which lets scanToken tell a step onto a new token from a step over tokens it has
     * already seen after backtracking.
     */
    private Token cursor;
    private Token lastCursor;
    /**
     * Number of new tokens the scan may still step onto; a matching token reached when this is 0
     * ends the scan with lookaheadFailure.
     */
    private int scanDepth;
    /**
     * Scratch array: the path snapshot in recordExpansion, and a one-element path in
     * createException.
     */
    private int[] expansion;
    /**
     * Count of valid entries in expansionBuffer for the path being built during a replay.
     */
    private int expansionLength;
    /**
     * Tokens consumed since stale lookahead entries last had their start tokens cleared.
     */
    private int lookaheadCount;
    protected NodeScope nodeBuilder;
    /**
     * Distinct expected-token paths, each an int array of kinds, gathered for the next exception;
     * createException clears it first.
     */
    private List expansions;
    /**
     * Number of tokens consumed so far; expectedAt stamps and lookahead entries are compared
     * against it, so it marks positions in the input.
     */
    private int generation;
    /**
     * Kind that the last failed consumeToken wanted, or -1 when none is pending; createException
     * reads it and resets it to -1.
     */
    private int failedKind;
    /**
     * Holds up to 100 kinds of the path being built; recordExpansion ignores positions of 100 or
     * more so indexes stay inside it.
     */
    private int[] expansionBuffer;
    public TokenSource tokenSource;
    /**
     * head is the last consumed token, a blank sentinel before the first consume, and tail is the
     * token after it, whose kind drives every switch; tokens beyond tail are linked through next
     * as scans or tokenAt pull them.
     */
    public Token head;
    public Token tail;

    static {
        // Runs once when the class loads, so every Parser shares one mask table.
        initTokenMasks();
    }

    public Parser(TokenSource source) {
        nodeBuilder = new NodeScope();
        // 31 slots, one per entry of expectedTokenMasks.
        expectedAt = new int[31];

        lookaheads = new LookaheadCall[6];
        scanning = false;
        lookaheadCount = 0;

        lookaheadFailure = new ParseError();

        expansions = new ArrayList();
        failedKind = -1;
        expansionBuffer = new int[100];

        tokenSource = source;

        // The blank head makes tail and tokenAt(1) the first real token before anything is
        // consumed, and gives consumeToken a token to revert to if the very first consume fails.
        head = new Token();
        head.next = tail = tokenSource.getToken();

        generation = 0;

        // -1 never equals a generation, which starts at 0; zeros left here would match generation
        // 0 and make an error at the first token report every decision point's kinds.
        for (int i = 0; i < 31; i++) {
            expectedAt[i] = -1;
        }

        // Each chain starts with one entry, so pushLookahead always has a non-null first element
        // to walk from.
        for (int i = 0; i < lookaheads.length; i++) {
            lookaheads[i] = new LookaheadCall();
        }
    }

    /**
     * Sequence used like parseTail: a statement list, then kind 9. A true from the first part
     * means mismatch, so it is returned at once and the 9 is never tested.
     */
    private boolean scanEndOrEmpty() {
        if (scanNestedGroup()) {
            return true;
        }
        return scanToken(9);
    }

    private boolean scanSeparator() {
        return scanToken(23);
    }

    /**
     * Kind 10 then kind 1, the optional part that parseHeader accepts.
     */
    private boolean scanOperatorOrIdent() {
        if (scanToken(10)) {
            return true;
        }
        return scanToken(1);
    }

    /**
     * Kind 1 then kind 2, the opening of parseDefinition and parseBinding.
     */
    private boolean scanPrimaryStart() {
        if (scanToken(1)) {
            return true;
        }
        return scanToken(2);
    }

    /**
     * Kind 4, the chain of scanChainRoot, then kind 5: the bracketed branch of parseBraceBlock.
     */
    private boolean scanValueStart() {
        if (scanToken(4)) {
            return true;
        }
        if (scanChainRoot()) {
            return true;
        }
        return scanToken(5);
    }

    /**
     * Kind 1 followed by kind 7, the opening of parseMulti; tryStatement runs it.
     */
    private boolean scanStatementStart() {
        return scanIdentOrType();
    }

    /**
     * Like parseBodyList: one statement list, then zero or more steps of kind 12 and another list.
     * cursor is saved before each step and restored when the step fails, so a partial match leaves
     * the scan where it was; the result is false because the repeated part may be empty.
     */
    private boolean scanGroupRepeat() {
        if (scanNestedGroup()) {
            return true;
        }
        do {
            Token saved = cursor;
            if (scanCommaOrNew()) {
                cursor = saved;
                break;
            }
        } while (true);
        return false;
    }

    private boolean scanKeyword20() {
        return scanToken(20);
    }

    /**
     * Kind 3 then kind 4, the opening of parseBranch.
     */
    private boolean scanTypeStart() {
        if (scanToken(3)) {
            return true;
        }
        return scanToken(4);
    }

    /**
     * Like parseBlockBody: kind 4, an optional body list, kind 5. If the optional part fails,
     * cursor is restored so the 5 is tested right after the 4.
     */
    private boolean scanOptionalBlock() {
        if (scanToken(4)) {
            return true;
        }
        Token saved = cursor;
        if (scanGroupLoop()) {
            cursor = saved;
        }
        return scanToken(5);
    }

    private boolean scanOptionalItems() {
        return scanOptionalExpr();
    }

    /**
     * Four alternatives in the order of parseItem's branches: definition opening, statement list
     * ending in 9, branch opening, and a lone 9. cursor is reset to saved before each next
     * alternative, and true comes back only when all four fail.
     */
    private boolean scanCallSuffix() {
        Token saved = cursor;
        if (scanExpressionHead()) {
            cursor = saved;
            if (scanCondition()) {
                cursor = saved;
                if (scanTypeSeq()) {
                    cursor = saved;
                    if (scanKeyword9Call()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean scanExpressionHead() {
        return scanPrimaryStart();
    }

    /**
     * Like parseHeader: kind 1, then an optional 10 and 1; once kind 1 matches, the result is
     * false whether or not the optional part matched.
     */
    private boolean scanOptionalOperator() {
        if (scanToken(1)) {
            return true;
        }
        Token saved = cursor;
        if (scanOperatorOrIdent()) {
            cursor = saved;
        }
        return false;
    }

    private boolean scanAssignTail() {
        return scanCallSuffix();
    }

    private boolean scanMemberAccess() {
        return scanQualifiedName();
    }

    private boolean scanKeyword21() {
        return scanToken(21);
    }

    private boolean scanCondition() {
        return scanEndOrEmpty();
    }

    private boolean scanArgsEnd() {
        if (scanToken(4)) {
            return true;
        }
        if (scanNestedGroup()) {
            return true;
        }
        return scanToken(5);
    }

    private boolean scanIdentOrType() {
        if (scanToken(1)) {
            return true;
        }
        return scanToken(7);
    }

    private boolean scanOptionalRest() {
        return scanOptionalBlock();
    }

    /**
     * One repeated step of scanNestedGroup: one or more kind 25, then an optional statement whose
     * failure restores cursor.
     */
    private boolean scanOptionalTail() {
        if (scanSemicolonRepeat()) {
            return true;
        }
        Token saved = cursor;
        if (scanMemberAccess()) {
            cursor = saved;
        }
        return false;
    }

    private boolean scanGroupLoop() {
        return scanGroupRepeat();
    }

    private boolean scanKeyword9() {
        return scanToken(9);
    }

    /**
     * Kind 12 followed by a statement list, the repeated step of parseBodyList.
     */
    private boolean scanCommaOrNew() {
        if (scanToken(12)) {
            return true;
        }
        return scanNestedGroup();
    }

    /**
     * 31 entries in the same order as the expectedAt slots; createException ANDs them bit by bit.
     */
    private static void initTokenMasks() {
        expectedTokenMasks = new int[]{
                0x0600021A, 0x0600021A, 0x06000012, 0x06000012,
                0x0600021A, 0x00000040, 0x0600021A, 0x0600029A,
                0x00000002, 0x00000200, 0x00000200, 0x00000002,
                0x06002812, 0x00001000, 0x00002000, 0x06000012,
                0x00008000, 0x00010000, 0x00020000, 0x00040000,
                0x00000010, 0x01F80000, 0x02000000, 0x02000000,
                0x04000012, 0x02000000, 0x04000012, 0x00000010,
                0x00000400, 0x06000012, 0x00001000
        };
    }

    /**
     * Reruns each lookahead entry still live so that scanToken, with scanning set, records every
     * kind the scans test from the current position. Entries with gen at or below generation have
     * expired; the continue in the do-while still moves to call.next through the loop condition.
     */
    private void replayLookaheads() {
        scanning = true;
        for (int i = 0; i < 6; i++) {
            try {
                LookaheadCall call = lookaheads[i];
                do {
                    if (call.gen <= generation) {
                        continue;
                    }
                    // Restores the depth and start token saved by pushLookahead, so the scan
                    // retraces the same tokens it examined before the error.
                    scanDepth = call.arg;
                    lastCursor = cursor = call.first;
                    switch (i) {
                        case 0:
                            scanStatementStart();
                            break;
                        case 1:
                            scanStatementChoice();
                            break;
                        case 2:
                            scanAssignTail();
                            break;
                        case 3:
                            scanExpressionHead();
                            break;
                        case 4:
                            scanFactorChain();
                            break;
                        case 5:
                            scanCompositeBody();
                            break;
                    }
                } while ((call = call.next) != null);
            } catch (ParseError e) {
                // the scan reached its lookahead limit
            }
        }
        // Turned off again so later scans during normal parsing record nothing.
        scanning = false;
    }

    /**
     * Builds paths one kind at a time, where pos is the scanned token's distance from head. A pos
     * one past the current length extends the path; any other pos means the scan backtracked, so
     * the path so far is saved and the buffer is cut back to pos with kind last. Example: with
     * buffer [1, 10], kind 2 at pos 2 saves [1, 10] and leaves [1, 2]. pos 0 only saves the path.
     */
    private void recordExpansion(int kind, int pos) {
        if (pos >= 100) {
            return;
        }
        if (pos == expansionLength + 1) {
            expansionBuffer[expansionLength++] = kind;
        } else if (expansionLength != 0) {
            // A fresh array each time, because the saved path must not change when the buffer is
            // reused.
            expansion = new int[expansionLength];
            for (int i = 0; i < expansionLength; i++) {
                expansion[i] = expansionBuffer[i];
            }
            // Compares element by element with every saved path; an exact match sets expansion to
            // null so the path is not added twice.
            entries:
            for (Object entry : expansions) {
                int[] previous = (int[]) entry;
                if (previous.length != expansion.length) {
                    continue;
                }
                for (int i = 0; i < expansion.length; i++) {
                    if (previous[i] != expansion[i]) {
                        continue entries;
                    }
                }
                expansion = null;
                break;
            }
            // A path is added once, when no equal path was recorded before.
            if (expansion != null) {
                expansions.add(expansion);
            }
            // pos 0, used by createException's final call, saves without starting a new path.
            if (pos != 0) {
                expansionLength = pos;
                expansionBuffer[pos - 1] = kind;
            }
        }
    }

    /**
     * Like parseClause: a header, then an optional block body whose failure restores cursor.
     */
    private boolean scanOptionalExpr() {
        if (scanOptionalOperator()) {
            return true;
        }
        Token saved = cursor;
        if (scanOptionalRest()) {
            cursor = saved;
        }
        return false;
    }

    /**
     * Like parseStatement's three branches, tried in the order lone kind 26, a clause, then 4,
     * statement list, 5, with cursor reset to saved between them.
     */
    private boolean scanQualifiedName() {
        Token saved = cursor;
        if (scanToken(26)) {
            cursor = saved;
            if (scanOptionalItems()) {
                cursor = saved;
                if (scanArgsEnd()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean scanIdentOrLiteral() {
        if (scanToken(1)) {
            return true;
        }
        return scanToken(2);
    }

    /**
     * One or more kind 25, as parseSemicolonList consumes; the first is required, the rest are
     * tried in a loop that restores cursor on the failed try.
     */
    private boolean scanSemicolonRepeat() {
        if (scanToken(25)) {
            return true;
        }
        do {
            Token saved = cursor;
            if (scanToken(25)) {
                cursor = saved;
                break;
            }
        } while (true);
        return false;
    }

    private boolean scanStatementChoice() {
        return scanIdentOrLiteral();
    }

    private boolean scanKeyword22() {
        return scanToken(22);
    }

    private boolean scanSemicolonStart() {
        return scanSemicolonRepeat();
    }

    /**
     * Like parseStatements: an optional run of 25s, one required statement, then zero or more
     * steps of 25s with an optional statement. Most other scans reach statement lists through this
     * method.
     */
    private boolean scanNestedGroup() {
        Token saved = cursor;
        if (scanSemicolonStart()) {
            cursor = saved;
        }
        if (scanQualifiedName()) {
            return true;
        }
        do {
            Token saved2 = cursor;
            if (scanOptionalTail()) {
                cursor = saved2;
                break;
            }
        } while (true);
        return false;
    }

    /**
     * Run by tryBlock and by replayLookaheads for index 5.
     */
    private boolean scanCompositeBody() {
        return scanBodyChoice();
    }

    private boolean scanKeyword17Or() {
        if (scanToken(17)) {
            return true;
        }
        return scanKeyword18Chain();
    }

    /**
     * Matches any single token of kinds 19 to 24, the six branches of parseTokenGroup; true only
     * if none of them match.
     */
    private boolean scanPairSequence() {
        Token saved = cursor;
        if (scanKeyword19()) {
            cursor = saved;
            if (scanKeyword20()) {
                cursor = saved;
                if (scanKeyword21()) {
                    cursor = saved;
                    if (scanKeyword22()) {
                        cursor = saved;
                        if (scanSeparator()) {
                            cursor = saved;
                            if (scanKeyword24()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean scanKeyword19() {
        return scanToken(19);
    }

    /**
     * A sequence, not a choice, despite its shape: statement list, one token of kinds 19 to 24,
     * statement list, as parseSequence reads them; each early true is a failure.
     */
    private boolean scanBodyChoice() {
        if (scanNestedGroup()) {
            return true;
        }
        if (scanPairSequence()) {
            return true;
        }
        return scanNestedGroup();
    }

    private boolean scanKeyword16Or() {
        if (scanToken(16)) {
            return true;
        }
        return scanDeclChain();
    }

    private boolean scanBodyStart() {
        return scanBodyChoice();
    }

    /**
     * Like parseBraceBlock: the sequence form, or else the bracketed chain, with cursor reset
     * between the two.
     */
    private boolean scanTailSequence() {
        Token saved = cursor;
        if (scanBodyStart()) {
            cursor = saved;
            if (scanValueStart()) {
                return true;
            }
        }
        return false;
    }

    private boolean scanKeyword15Or() {
        if (scanToken(15)) {
            return true;
        }
        return scanTermChain();
    }

    /**
     * Like parseUnary: zero or more kind 18, then one of parseBraceBlock's forms.
     */
    private boolean scanKeyword18Chain() {
        do {
            Token saved = cursor;
            if (scanToken(18)) {
                cursor = saved;
                break;
            }
        } while (true);
        return scanTailSequence();
    }

    private boolean scanKeyword9Call() {
        return scanKeyword9();
    }

    /**
     * Like parseFactors: unary forms joined by kind 17, with scanKeyword17Or supplying each 17 and
     * the following unary form.
     */
    private boolean scanDeclChain() {
        if (scanKeyword18Chain()) {
            return true;
        }
        do {
            Token saved = cursor;
            if (scanKeyword17Or()) {
                cursor = saved;
                break;
            }
        } while (true);
        return false;
    }

    private boolean scanFactorChain() {
        return scanChainRoot();
    }

    /**
     * Like parseTerms: factor forms joined by kind 16.
     */
    private boolean scanTermChain() {
        if (scanDeclChain()) {
            return true;
        }
        do {
            Token saved = cursor;
            if (scanKeyword16Or()) {
                cursor = saved;
                break;
            }
        } while (true);
        return false;
    }

    private boolean scanTypeSeq() {
        return scanTypeStart();
    }

    /**
     * Like parseChain: term forms joined by kind 15.
     */
    private boolean scanExprChain() {
        if (scanTermChain()) {
            return true;
        }
        do {
            Token saved = cursor;
            if (scanKeyword15Or()) {
                cursor = saved;
                break;
            }
        } while (true);
        return false;
    }

    /**
     * Used between kinds 4 and 5 by scanValueStart and, through scanFactorChain, by tryTail, so
     * chains can nest inside brackets.
     */
    private boolean scanChainRoot() {
        return scanExprChain();
    }

    private boolean scanKeyword24() {
        return scanToken(24);
    }

    /**
     * Records a finished lookahead so createException can replay it. It reuses the first entry
     * whose gen has passed, or appends a new entry at the end of the chain. gen is the generation
     * at which the farthest scanned token would be consumed: at generation 5 with depth 2, a scan
     * that reached two new tokens leaves scanDepth 0 and gives 7, one that stopped after one token
     * gives 6.
     */
    private void pushLookahead(int index, int depth) {
        LookaheadCall call = lookaheads[index];
        do {
            if (call.gen <= generation) {
                break;
            }
            if (call.next == null) {
                call = call.next = new LookaheadCall();
                break;
            }
            call = call.next;
        } while (true);
        call.gen = generation + depth - scanDepth;
        // The start token is head at scan time, so a replay begins from the same place.
        call.first = head;
        call.arg = depth;
    }

    // The try methods return true when the lookahead matches; reaching the depth limit counts as a match.
    private boolean tryStatement(int depth) {
        // Starts true so that the depth-limit ParseError, caught and ignored, leaves it true; only
        // a mismatch from the scan sets it false. The finally records the attempt even when the
        // scan throws.
        boolean result = true;
        scanDepth = depth;
        // The scan begins at head, the last consumed token, so its first scanToken step lands on
        // tail.
        lastCursor = cursor = head;
        try {
            if (scanStatementStart()) {
                result = false;
            }
        } catch (ParseError err) {
        } finally {
            pushLookahead(0, depth);
        }
        return result;
    }

    /**
     * Same outcome as the other try methods, returned directly; the finally still calls
     * pushLookahead before either return completes.
     */
    private boolean tryExpression(int depth) {
        scanDepth = depth;
        lastCursor = cursor = head;
        try {
            if (scanStatementChoice()) {
                return false;
            }
        } catch (ParseError err) {
            return true;
        } finally {
            pushLookahead(1, depth);
        }
        return true;
    }

    /**
     * Runs the four item alternatives of scanCallSuffix; parseRepeated uses it to decide whether
     * another item follows.
     */
    private boolean tryPrimary(int depth) {
        boolean result = true;
        scanDepth = depth;
        lastCursor = cursor = head;
        try {
            if (scanAssignTail()) {
                result = false;
            }
        } catch (ParseError err) {
        } finally {
            pushLookahead(2, depth);
        }
        return result;
    }

    /**
     * Checks for kind 1 followed by kind 2, which parseItem takes as a definition.
     */
    private boolean tryHead(int depth) {
        boolean result = true;
        scanDepth = depth;
        lastCursor = cursor = head;
        try {
            if (scanExpressionHead()) {
                result = false;
            }
        } catch (ParseError err) {
        } finally {
            pushLookahead(3, depth);
        }
        return result;
    }

    /**
     * Runs the full chain scan; parseCondition calls it with no practical depth limit.
     */
    private boolean tryTail(int depth) {
        boolean result = true;
        scanDepth = depth;
        lastCursor = cursor = head;
        try {
            if (scanFactorChain()) {
                result = false;
            }
        } catch (ParseError err) {
        } finally {
            pushLookahead(4, depth);
        }
        return result;
    }

    /**
     * Runs the sequence-or-bracketed scan for parseBraceBlock.
     */
    private boolean tryBlock(int depth) {
        boolean result = true;
        scanDepth = depth;
        lastCursor = cursor = head;
        try {
            if (scanCompositeBody()) {
                result = false;
            }
        } catch (ParseError err) {
        } finally {
            pushLookahead(5, depth);
        }
        return result;
    }

    /**
     * Moves head onto tail and tail onto the following token, pulling a new one from tokenSource
     * when the chain ends there. On a kind mismatch both are put back, so the failed token stays
     * next, failedKind records the wanted kind, and the exception built by createException is
     * thrown.
     */
    private Token consumeToken(int kind) throws ParseException {
        Token oldToken = head;
        if ((head = tail).next != null) {
            tail = tail.next;
        } else {
            tail = tail.next = tokenSource.getToken();
        }
        if (head.kind != kind) {
            tail = head;
            head = oldToken;
            failedKind = kind;
            throw createException();
        }
        // Only successful consumes count, so each one ends the match between the current
        // generation and every existing expectedAt stamp and ages all lookahead entries by one.
        generation++;
        // Every 100 tokens, drop stale lookahead start tokens.
        if (++lookaheadCount > 100) {
            lookaheadCount = 0;
            // Entries with gen below generation can no longer be replayed, so clearing first stops
            // them holding references to old tokens.
            for (int i = 0; i < lookaheads.length; i++) {
                for (LookaheadCall call = lookaheads[i]; call != null; call = call.next) {
                    if (call.gen < generation) {
                        call.first = null;
                    }
                }
            }
        }
        return head;
    }

    // Returns true when the scanned token is not of the given kind.
    private boolean scanToken(int kind) {
        // At the frontier, where cursor equals lastCursor, the step reaches a token this scan has
        // not visited, so it uses one unit of scanDepth and moves lastCursor with it; after
        // backtracking, cursor trails behind and steps cost nothing.
        boolean result = false;
        if (cursor == lastCursor) {
            scanDepth--;
            if (cursor.next == null) {
                Token t = cursor;
                t = t.next = tokenSource.getToken();
                cursor = t;
                lastCursor = t;
            } else {
                cursor = cursor.next;
                lastCursor = cursor;
            }
        } else {
            cursor = cursor.next;
        }
        // While replaying, counting links from head to cursor gives the token's position in the
        // path; if cursor cannot be reached from head, t ends null and nothing is recorded.
        if (scanning) {
            Token t = head;
            int i = 0;
            while (t != null && t != cursor) {
                i++;
                t = t.next;
            }
            if (t != null) {
                recordExpansion(kind, i);
            }
        }
        // A match on the last permitted new token ends the scan by throwing lookaheadFailure,
        // which the try methods take as success; a mismatch there simply returns true.
        if (cursor.kind != kind) {
            result = true;
        } else if (scanDepth == 0 && cursor == lastCursor) {
            throw lookaheadFailure;
        }
        return result;
    }

    /**
     * Both branches can begin with kind 4, since a statement may be a bracketed list, and a
     * statement list can run on for any length before the 19 to 24 token that marks the sequence
     * form, so tryBlock scans with Integer.MAX_VALUE as its depth.
     */
    final public void parseBraceBlock() throws ParseException {
        if (tryBlock(Integer.MAX_VALUE)) {
            parseSequence();
        } else {
            switch (tail.kind) {
                case 4: {
                    consumeToken(4);
                    parseBlockTail();
                    consumeToken(5);
                }
                break;
                default: {
                    // Stamps this decision point, then forces the error: consumeToken(-1) fails
                    // unless the next token has kind -1, reverting and throwing the exception from
                    // createException, whose expected kinds come from the stamps made at this
                    // generation. The throw after it runs only if that call returns.
                    expectedAt[20] = generation;
                    consumeToken(-1);
                    throw new ParseException();
                }
            }
        }
    }

    /**
     * Node 27 spans a statement list, one token of kinds 19 to 24, and another list. As in the
     * other rules with a catch, any throwable clears the scope instead of closing it and is
     * rethrown; otherwise the finally closes the node and sets its last token to head, the last
     * token consumed inside it.
     */
    final public void parseSequence() throws ParseException {
        TreeNode n1 = new TreeNode(27);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseStatements();
            parseTokenGroup();
            parseStatements();
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Each of kinds 19 to 24 gets its own node type, 28 to 33, holding only that token. There is
     * no catch here, so the finally closes the node whether or not the consume throws.
     */
    final public void parseTokenGroup() throws ParseException {
        switch (tail.kind) {
            case 19: {
                TreeNode n1 = new TreeNode(28);
                nodeBuilder.openScope(n1);
                n1.setFirstToken(tokenAt(1));
                try {
                    consumeToken(19);
                } finally {
                    nodeBuilder.closeNode(n1, true);
                    n1.setLastToken(tokenAt(0));
                }
            }
            break;
            case 20: {
                TreeNode n1 = new TreeNode(29);
                nodeBuilder.openScope(n1);
                n1.setFirstToken(tokenAt(1));
                try {
                    consumeToken(20);
                } finally {
                    nodeBuilder.closeNode(n1, true);
                    n1.setLastToken(tokenAt(0));
                }
            }
            break;
            case 21: {
                TreeNode n1 = new TreeNode(30);
                nodeBuilder.openScope(n1);
                n1.setFirstToken(tokenAt(1));
                try {
                    consumeToken(21);
                } finally {
                    nodeBuilder.closeNode(n1, true);
                    n1.setLastToken(tokenAt(0));
                }
            }
            break;
            case 22: {
                TreeNode n1 = new TreeNode(31);
                nodeBuilder.openScope(n1);
                n1.setFirstToken(tokenAt(1));
                try {
                    consumeToken(22);
                } finally {
                    nodeBuilder.closeNode(n1, true);
                    n1.setLastToken(tokenAt(0));
                }
            }
            break;
            case 23: {
                TreeNode n1 = new TreeNode(32);
                nodeBuilder.openScope(n1);
                n1.setFirstToken(tokenAt(1));
                try {
                    consumeToken(23);
                } finally {
                    nodeBuilder.closeNode(n1, true);
                    n1.setLastToken(tokenAt(0));
                }
            }
            break;
            case 24: {
                TreeNode n1 = new TreeNode(33);
                nodeBuilder.openScope(n1);
                n1.setFirstToken(tokenAt(1));
                try {
                    consumeToken(24);
                } finally {
                    nodeBuilder.closeNode(n1, true);
                    n1.setLastToken(tokenAt(0));
                }
            }
            break;
            default: {
                // Same forced error as in parseBraceBlock, reporting the kinds stamped at this
                // generation.
                expectedAt[21] = generation;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * Node 34 holds optional leading 25s, one required statement, then any number of 25 runs, each
     * followed by a statement when the next kind is 1, 4 or 26. The node is closed inside the try;
     * after that n1Open is false, so a later throwable pops the closed node instead of clearing
     * the scope, and the finally does not close it a second time.
     */
    final public void parseStatements() throws ParseException {
        TreeNode n1 = new TreeNode(34);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            switch (tail.kind) {
                case 25: {
                    parseSemicolonList();
                }
                break;
                default: {
                    // No leading 25s: stamp and go on to the required statement.
                    expectedAt[22] = generation;
                }
            }
            ;
            parseStatement();
            statements:
            do {
                switch (tail.kind) {
                    case 25: {
                        parseSemicolonList();
                        switch (tail.kind) {
                            case 1:
                            case 4:
                            case 26: {
                                parseStatement();
                            }
                            break;
                            default: {
                                // A 25 run may end the list or sit between statements, so the
                                // statement after it is optional.
                                expectedAt[24] = generation;
                            }
                        }
                    }
                    break;
                    default: {
                        expectedAt[23] = generation;
                        break statements;
                    }
                }
            } while (true);
            nodeBuilder.closeNode(n1, true);
            n1Open = false;
            n1.setLastToken(tokenAt(0));
            // Any children attached by closing are removed, so this node keeps its token span but
            // not the nested structure.
            if (n1.getNumChildren() > 0) {
                n1.clearChildren();
            }
        } catch (Throwable th$) {
            if (n1Open) {
                nodeBuilder.clearScope(n1);
                n1Open = false;
            } else {
                nodeBuilder.popNode();
            }
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Consumes one or more kind 25; the caller's switch has already checked that the first is
     * next.
     */
    final public void parseSemicolonList() throws ParseException {
        do {
            consumeToken(25);
            switch (tail.kind) {
                case 25: {
                    continue;
                }
                default: {
                    expectedAt[25] = generation;
                    return;
                }
            }
        } while (true);
    }

    /**
     * Three statement forms chosen by the next kind: a clause on 1, a bracketed statement list on
     * 4, and a lone token on 26.
     */
    final public void parseStatement() throws ParseException {
        switch (tail.kind) {
            case 1: {
                parseClause();
            }
            break;
            case 4: {
                consumeToken(4);
                parseStatements();
                consumeToken(5);
            }
            break;
            case 26: {
                consumeToken(26);
            }
            break;
            default: {
                expectedAt[26] = generation;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * A header, then a block body only when kind 4 follows; otherwise the clause ends after the
     * header.
     */
    final public void parseClause() throws ParseException {
        parseHeader();
        switch (tail.kind) {
            case 4: {
                parseBlockBody();
            }
            break;
            default: {
                expectedAt[27] = generation;
                break;
            }
        }
    }

    /**
     * Kind 1, optionally followed by 10 and another 1.
     */
    final public void parseHeader() throws ParseException {
        consumeToken(1);
        switch (tail.kind) {
            case 10: {
                consumeToken(10);
                consumeToken(1);
            }
            break;
            default: {
                expectedAt[28] = generation;
                break;
            }
        }
    }

    /**
     * Kind 25 also starts the body list because a statement list may open with 25s; any other kind
     * leaves the body empty between 4 and 5.
     */
    final public void parseBlockBody() throws ParseException {
        consumeToken(4);
        switch (tail.kind) {
            case 1:
            case 4:
            case 25:
            case 26: {
                parseBodyList();
            }
            break;
            default: {
                expectedAt[29] = generation;
            }
        }
        consumeToken(5);
    }

    /**
     * Statement lists separated by kind 12; the loop stops at the first next token that is not 12.
     */
    final public void parseBodyList() throws ParseException {
        parseStatements();
        do {
            switch (tail.kind) {
                case 12: {
                    consumeToken(12);
                    parseStatements();
                }
                break;
                default: {
                    expectedAt[30] = generation;
                    return;
                }
            }
        } while (true);
    }

    /**
     * Gathers expected kinds from three sources: failedKind from the failed consume, the mask bits
     * of every decision point stamped at the current generation, and the paths recorded by
     * replaying live lookaheads. Single kinds go in as one-element paths before the replay adds
     * longer ones.
     */
    public ParseException createException() {
        expansions.clear();

        boolean[] expect = new boolean[27];

        if (failedKind >= 0) {
            expect[failedKind] = true;
            // Reset so the kind cannot show up in a later, unrelated error.
            failedKind = -1;
        }

        for (int i = 0; i < 31; i++) {
            if (expectedAt[i] == generation) {
                // A stamped entry with bits 1 and 4 set, for example, marks kinds 1 and 4 as
                // expected.
                for (int j = 0; j < 32; j++) {
                    if ((expectedTokenMasks[i] & (1 << j)) != 0) {
                        expect[j] = true;
                    }
                }
            }
        }

        for (int i = 0; i < 27; i++) {
            if (expect[i]) {
                expansion = new int[1];
                expansion[0] = i;
                expansions.add(expansion);
            }
        }

        // The path buffer is emptied before the replay, and recordExpansion(0, 0) afterwards saves
        // the last path, which would otherwise remain only in the buffer.
        expansionLength = 0;
        replayLookaheads();
        recordExpansion(0, 0);

        int[][] expArr = new int[expansions.size()][];
        for (int i = 0; i < expansions.size(); i++) {
            expArr[i] = (int[]) expansions.get(i);
        }

        // head is the last token consumed, since consumeToken restores it on failure before this
        // runs.
        return new ParseException(head, expArr, tokenImages);
    }

    /**
     * tokenAt(0) is head and tokenAt(1) is tail; larger n walks the chain and pulls missing tokens
     * from tokenSource, so looking ahead reads input early but never runs off the chain.
     */
    public final Token tokenAt(int n) {
        Token t = head;
        for (int i = 0; i < n; i++) {
            t = t.next != null ? t.next : (t.next = tokenSource.getToken());
        }
        return t;
    }

    /**
     * Entry point; the resulting tree is read afterwards through getTree.
     */
    public void parse() throws ParseException {
        parseUnit();
    }

    public Node getTree() {
        return nodeBuilder.getRootNode();
    }

    /**
     * Node 0 is the root. The pre-scan below pulls tokens into the chain up to the first kind 9,
     * kind 7 or kind 0. Without either kind, the input is one parseChoice followed by kind 0;
     * otherwise it is a series of parseMulti or parseRepeated items, repeated while the next kind
     * can start one, followed by kind 0.
     */
    final public void parseUnit() throws ParseException {
        TreeNode n1 = new TreeNode(0);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        // Look ahead to the end of input for a token of kind 9 or 7.
        lookingAhead = true;
        for (int k = 1; ; k++) {
            int kind = tokenAt(k).kind;
            // Kind 0 ends the pre-scan, as it is the last token parseUnit consumes.
            if (kind == 0) break;
            if (kind == 9 || kind == 7) {
                lookingAhead = false;
                break;
            }
        }
        boolean n1Open = true;
        try {
            if (lookingAhead) {
                switch (tail.kind) {
                    case 1:
                    case 4:
                    case 25:
                    case 26: {
                        parseChoice();
                        consumeToken(0);
                    }
                    break;
                    default: {
                        expectedAt[2] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                    }
                }
            } else {
                parseEach:
                while (true) {
                    // Kind 1 followed by 7 selects parseMulti; two tokens are needed because kind
                    // 1 also starts parseRepeated.
                    if (tryStatement(2)) {
                        parseMulti();
                    } else switch (tail.kind) {
                        case 1:
                        case 3:
                        case 4:
                        case 9:
                        case 25:
                        case 26: {
                            parseRepeated();
                        }
                        break;
                        default: {
                            expectedAt[0] = generation;
                            consumeToken(-1);
                            throw new ParseException();
                        }
                    }
                    // Another round runs only when the next kind is one the branch above accepts.
                    switch (tail.kind) {
                        case 1:
                        case 3:
                        case 4:
                        case 9:
                        case 25:
                        case 26: {
                            continue;
                        }
                        default: {
                            expectedAt[1] = generation;
                            break parseEach;
                        }
                    }
                }
                // Kind 0 must follow the last item; any other token fails here with the kinds
                // stamped at this generation.
                consumeToken(0);
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 1: kind 1 followed by 2 selects parseBinding; otherwise a token of kind 1, 4, 25 or 26
     * selects parseSingle.
     */
    final public void parseChoice() throws ParseException {
        TreeNode n1 = new TreeNode(1);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            if (tryExpression(2)) {
                parseBinding();
            } else {
                switch (tail.kind) {
                    case 1:
                    case 4:
                    case 25:
                    case 26: {
                        parseSingle();
                    }
                    break;
                    default: {
                        expectedAt[3] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                    }
                }
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 2: the kind 1 token in its own node 3, then kind 2 and a statement list. Node 3 has no
     * catch, so its finally closes it even when the consume throws.
     */
    final public void parseBinding() throws ParseException {
        TreeNode n1 = new TreeNode(2);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            TreeNode n2 = new TreeNode(3);
            nodeBuilder.openScope(n2);
            n2.setFirstToken(tokenAt(1));
            try {
                consumeToken(1);
            } finally {
                nodeBuilder.closeNode(n2, true);
                n2.setLastToken(tokenAt(0));
            }
            consumeToken(2);
            parseStatements();
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 4 wraps one statement list.
     */
    final public void parseSingle() throws ParseException {
        TreeNode n1 = new TreeNode(4);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseStatements();
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 5 holds one or more items; after each, tryPrimary(2) checks whether the next tokens
     * open another item, and the loop ends when they do not.
     */
    final public void parseRepeated() throws ParseException {
        TreeNode n1 = new TreeNode(5);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            do {
                parseItem();
                if (!tryPrimary(2)) {
                    break;
                }
            } while (true);
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 6. Kind 1 can open either a definition or a statement list, so tryHead(2) checks for 1
     * followed by 2 before the switch; kinds 3 and 9 each open one form.
     */
    final public void parseItem() throws ParseException {
        TreeNode n1 = new TreeNode(6);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            if (tryHead(2)) {
                parseDefinition();
            } else {
                switch (tail.kind) {
                    case 1:
                    case 4:
                    case 25:
                    case 26: {
                        parseTail();
                    }
                    break;
                    case 3: {
                        parseBranch();
                    }
                    break;
                    case 9: {
                        parseEnd();
                    }
                    break;
                    default: {
                        expectedAt[4] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                    }
                }
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 7: kinds 3 and 4, a block tail and kind 5, then arguments in node 8, then optionally
     * kind 6 and arguments in node 9.
     */
    final public void parseBranch() throws ParseException {
        TreeNode n1 = new TreeNode(7);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            consumeToken(3);
            consumeToken(4);
            parseBlockTail();
            consumeToken(5);
            TreeNode n2 = new TreeNode(8);
            nodeBuilder.openScope(n2);
            n2.setFirstToken(tokenAt(1));
            boolean n2Open = true;
            try {
                parseArgs();
            } catch (Throwable th$) {
                nodeBuilder.clearScope(n2);
                n2Open = false;
                throw th$;
            } finally {
                if (n2Open) {
                    nodeBuilder.closeNode(n2, true);
                    n2.setLastToken(tokenAt(0));
                }
            }
            switch (tail.kind) {
                case 6: {
                    consumeToken(6);
                    TreeNode n3 = new TreeNode(9);
                    nodeBuilder.openScope(n3);
                    n3.setFirstToken(tokenAt(1));
                    boolean n3Open = true;
                    try {
                        parseArgs();
                    } catch (Throwable th$) {
                        nodeBuilder.clearScope(n3);
                        n3Open = false;
                        throw th$;
                    } finally {
                        if (n3Open) {
                            nodeBuilder.closeNode(n3, true);
                            n3.setLastToken(tokenAt(0));
                        }
                    }
                }
                break;
                default: {
                    expectedAt[5] = generation;
                }
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Either one item, or kind 7, zero or more items, and kind 8; the item kinds listed match
     * parseItem's.
     */
    final public void parseArgs() throws ParseException {
        switch (tail.kind) {
            case 1:
            case 3:
            case 4:
            case 9:
            case 25:
            case 26: {
                parseItem();
            }
            break;
            case 7: {
                consumeToken(7);
                parseSolidus:
                while (true) {
                    switch (tail.kind) {
                        case 1:
                        case 3:
                        case 4:
                        case 9:
                        case 25:
                        case 26: {
                            parseItem();
                            continue;
                        }
                        default: {
                            expectedAt[6] = generation;
                            break parseSolidus;
                        }
                    }
                }
                consumeToken(8);
            }
            break;
            default: {
                expectedAt[7] = generation;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * Node 11: node 3 for the kind 1 token, then kind 2, a statement list and a closing kind 9.
     */
    final public void parseDefinition() throws ParseException {
        TreeNode n1 = new TreeNode(11);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            TreeNode n2 = new TreeNode(3);
            nodeBuilder.openScope(n2);
            n2.setFirstToken(tokenAt(1));
            try {
                consumeToken(1);
            } finally {
                nodeBuilder.closeNode(n2, true);
                n2.setLastToken(tokenAt(0));
            }
            consumeToken(2);
            parseStatements();
            consumeToken(9);
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 12: a statement list closed by kind 9.
     */
    final public void parseTail() throws ParseException {
        TreeNode n1 = new TreeNode(12);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseStatements();
            consumeToken(9);
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 13 holds a lone kind 9; the finally closes it even if the consume throws.
     */
    final public void parseEnd() throws ParseException {
        TreeNode n1 = new TreeNode(13);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        try {
            consumeToken(9);
        } finally {
            nodeBuilder.closeNode(n1, true);
            n1.setLastToken(tokenAt(0));
        }
    }

    /**
     * Node 14: node 3 for kind 1, then kind 7, an inner list and kind 8.
     */
    final public void parseMulti() throws ParseException {
        TreeNode n1 = new TreeNode(14);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            TreeNode n2 = new TreeNode(3);
            nodeBuilder.openScope(n2);
            n2.setFirstToken(tokenAt(1));
            try {
                consumeToken(1);
            } finally {
                nodeBuilder.closeNode(n2, true);
                n2.setLastToken(tokenAt(0));
            }
            consumeToken(7);
            parseInnerList();
            consumeToken(8);
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 15: an optional entry, then any number of runs of kind 9, each followed by an optional
     * entry, so an empty list and repeated 9s are both accepted.
     */
    final public void parseInnerList() throws ParseException {
        TreeNode n1 = new TreeNode(15);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            switch (tail.kind) {
                case 1: {
                    parseInner();
                }
                break;
                default: {
                    expectedAt[8] = generation;
                }
            }
            ;
            parseToken:
            do {
                switch (tail.kind) {
                    case 9: {
                        // Consumes a run of 9s: continue repeats through the loop condition, while
                        // in the default case the first break leaves only the switch and the break
                        // after it leaves the loop.
                        do {
                            consumeToken(9);
                            switch (tail.kind) {
                                case 9: {
                                    continue;
                                }
                                default: {
                                    expectedAt[10] = generation;
                                    break;
                                }
                            }
                            break;
                        } while (true);
                        switch (tail.kind) {
                            case 1: {
                                parseInner();
                            }
                            break;
                            default: {
                                expectedAt[11] = generation;
                            }
                        }
                        ;
                    }
                    break;
                    default: {
                        expectedAt[9] = generation;
                        break parseToken;
                    }
                }
            } while (true);
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 16: node 3 for kind 1, then kind 10 and a term.
     */
    final public void parseInner() throws ParseException {
        TreeNode n1 = new TreeNode(16);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            TreeNode n2 = new TreeNode(3);
            nodeBuilder.openScope(n2);
            n2.setFirstToken(tokenAt(1));
            try {
                consumeToken(1);
            } finally {
                nodeBuilder.closeNode(n2, true);
                n2.setLastToken(tokenAt(0));
            }
            consumeToken(10);
            parseTerm();
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 17: a statement list on kind 1, 4, 25 or 26, alternatives on 11, or a group on 13.
     */
    final public void parseTerm() throws ParseException {
        TreeNode n1 = new TreeNode(17);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            switch (tail.kind) {
                case 1:
                case 4:
                case 25:
                case 26: {
                    parseStatements();
                }
                break;
                case 11: {
                    parseAlternatives();
                }
                break;
                case 13: {
                    parseGroup();
                }
                break;
                default: {
                    expectedAt[12] = generation;
                    consumeToken(-1);
                    throw new ParseException();
                }
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 18: one or more kind 11 tokens joined by 12, each in its own node 19. With no catch,
     * the finally closes node 18 even when a consume throws.
     */
    final public void parseAlternatives() throws ParseException {
        TreeNode n1 = new TreeNode(18);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        try {
            TreeNode n2 = new TreeNode(19);
            nodeBuilder.openScope(n2);
            n2.setFirstToken(tokenAt(1));
            try {
                consumeToken(11);
            } finally {
                nodeBuilder.closeNode(n2, true);
                n2.setLastToken(tokenAt(0));
            }
            parsePipe:
            do {
                switch (tail.kind) {
                    case 12: {
                        consumeToken(12);
                        TreeNode n3 = new TreeNode(19);
                        nodeBuilder.openScope(n3);
                        n3.setFirstToken(tokenAt(1));
                        try {
                            consumeToken(11);
                        } finally {
                            nodeBuilder.closeNode(n3, true);
                            n3.setLastToken(tokenAt(0));
                        }
                    }
                    break;
                    default: {
                        expectedAt[13] = generation;
                        break parsePipe;
                    }
                }
            } while (true);
        } finally {
            nodeBuilder.closeNode(n1, true);
            n1.setLastToken(tokenAt(0));
        }
    }

    /**
     * Node 20: one or more item sets, repeated while the next kind is 13.
     */
    final public void parseGroup() throws ParseException {
        TreeNode n1 = new TreeNode(20);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseBracket:
            do {
                parseItemSet();
                switch (tail.kind) {
                    case 13: {
                        continue;
                    }
                    default: {
                        expectedAt[14] = generation;
                        break parseBracket;
                    }
                }
            } while (true);
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 21: kind 13, a condition and kind 14.
     */
    final public void parseItemSet() throws ParseException {
        TreeNode n1 = new TreeNode(21);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            consumeToken(13);
            parseCondition();
            consumeToken(14);
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * A block tail's innermost form also opens with a statement list, so the two branches are told
     * apart only by what follows that list, which may be arbitrarily far ahead; tryTail therefore
     * scans with Integer.MAX_VALUE. Either branch is followed by kind 12 and a kind 11 token in
     * node 19.
     */
    final public void parseCondition() throws ParseException {
        if (tryTail(Integer.MAX_VALUE)) {
            parseBlockTail();
        } else {
            switch (tail.kind) {
                case 1:
                case 4:
                case 25:
                case 26: {
                    parseStatements();
                }
                break;
                default: {
                    expectedAt[15] = generation;
                    consumeToken(-1);
                    throw new ParseException();
                }
            }
        }
        consumeToken(12);
        TreeNode n1 = new TreeNode(19);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        try {
            consumeToken(11);
        } finally {
            nodeBuilder.closeNode(n1, true);
            n1.setLastToken(tokenAt(0));
        }
    }

    /**
     * Node 22 wraps one chain.
     */
    final public void parseBlockTail() throws ParseException {
        TreeNode n1 = new TreeNode(22);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseChain();
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, true);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 23: terms separated by kind 15, the outermost of the three separator levels. closeNode
     * gets nodeBuilder.scopeSize() > 1 as its second argument instead of true.
     */
    final public void parseChain() throws ParseException {
        TreeNode n1 = new TreeNode(23);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseTerms();
            parseBlockTail:
            while (true) {
                switch (tail.kind) {
                    case 15: {
                        consumeToken(15);
                        parseTerms();
                    }
                    break;
                    default: {
                        expectedAt[16] = generation;
                        break parseBlockTail;
                    }
                }
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, nodeBuilder.scopeSize() > 1);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 24: factors separated by kind 16, with the same closeNode condition as parseChain.
     */
    final public void parseTerms() throws ParseException {
        TreeNode n1 = new TreeNode(24);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseFactors();
            parsePalindromes:
            while (true) {
                switch (tail.kind) {
                    case 16: {
                        consumeToken(16);
                        parseFactors();
                    }
                    break;
                    default: {
                        expectedAt[17] = generation;
                        break parsePalindromes;
                    }
                }
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, nodeBuilder.scopeSize() > 1);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    /**
     * Node 25: unary forms separated by kind 17, with the same closeNode condition as parseChain.
     */
    final public void parseFactors() throws ParseException {
        TreeNode n1 = new TreeNode(25);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            parseUnary();
            parseCombiningMarks:
            while (true) {
                switch (tail.kind) {
                    case 17: {
                        consumeToken(17);
                        parseUnary();
                    }
                    break;
                    default: {
                        expectedAt[18] = generation;
                        break parseCombiningMarks;
                    }
                }
            }
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, nodeBuilder.scopeSize() > 1);
                n1.setLastToken(tokenAt(0));
            }
        }
    }

    final public void parseUnary() throws ParseException {
        // The node is kept only for an odd number of leading 18 tokens.
        int p = 0;
        // Counting uses tokenAt before anything is consumed: with next tokens 18 18 4, p ends at 2
        // and false is passed to closeNode; with 18 4, p is 1 and true is passed.
        int i = 1;
        while (tokenAt(i).kind == 18) {
            p++;
            i++;
        }
        boolean currentlyNegated = p % 2 == 1;
        TreeNode n1 = new TreeNode(26);
        nodeBuilder.openScope(n1);
        n1.setFirstToken(tokenAt(1));
        boolean n1Open = true;
        try {
            // Consumes the same 18s counted above, then parses the operand.
            parseLeadingMarks:
            while (true) {
                switch (tail.kind) {
                    case 18: {
                        consumeToken(18);
                    }
                    break;
                    default: {
                        expectedAt[19] = generation;
                        break parseLeadingMarks;
                    }
                }
            }
            parseBraceBlock();
        } catch (Throwable th$) {
            nodeBuilder.clearScope(n1);
            n1Open = false;
            throw th$;
        } finally {
            if (n1Open) {
                nodeBuilder.closeNode(n1, currentlyNegated);
                n1.setLastToken(tokenAt(0));
            }
        }
    }
}
