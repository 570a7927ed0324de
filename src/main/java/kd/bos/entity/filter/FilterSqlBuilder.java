/*
 * Combines an ordered list of filter rows, each with bracket strings, a logic operator linking it
 * to the next row and a prebuilt FilterResult, into one FilterResult whose two strings and QFilter
 * parts follow the bracket grouping. The public buildFilter copies the rows, getFilterResult
 * queues the usable ones, and popQueueFilterResult cuts the queue into segments where the brackets
 * balance, handing each to popMinQueueFilterResult. Runs joined by AND merge into an accumulator,
 * while OR closes a group into a deque that pollOrFilterResults folds left to right. Bracket
 * balance travels on each result's countOfBracket, and an imbalance raises KDBizException.
 */
package kd.bos.entity.filter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

import org.jetbrains.annotations.NotNull;

/**
 * 将过滤行组合为过滤表达式
 */
public class FilterSqlBuilder {

    /**
     * Span type passed to EntityTracer when a bracket mismatch is traced in popQueueFilterResult.
     */
    private static final String SPAN_TYPE_SCRIPTBUILDER = "FilterSqlBuilder";
    ITimeService timeService;

    @Deprecated
    public void setTimeService(ITimeService thisTimeService) {
        this.timeService = thisTimeService;
    }

    IUserService userService;

    public void setUserService(IUserService thisUserService) {
        this.userService = thisUserService;
    }

    /**
     * 计算左右括号总数
     */
    private int countBracket(FilterRow row) {
        // Net bracket balance of one row: the number of left-bracket characters minus the number
        // of right-bracket characters, with spaces ignored. For example, left "( (" and right ")"
        // give 2 - 1 = 1, and a positive value means the row leaves brackets open.
        int count = 0;
        if (!StringUtils.isEmpty(row.getLeftBracket())) {
            count = count + row.getLeftBracket().replace(" ", "").length();
        }
        if (!StringUtils.isEmpty(row.getRightBracket())) {
            count = count - row.getRightBracket().replace(" ", "").length();
        }
        return count;
    }

    /**
     * filter表达式转换
     */
    private FilterResult makeCondition(FilterRow filterRow) {
        // Each slot holds the row's own condition between its bracket strings, followed by its
        // logic operator. Slot 0 uses the operator's toString() and slot 1 its getName(). A slot
        // that is blank in the row's result stays empty, so no lone operator is produced for it.
        String[] strSql = {"", ""};
        FilterResult filterResult2 = filterRow.getFilterResult();
        if (StringUtils.isNotBlank(filterResult2.getFilterGroup()[0])) {
            strSql[0] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), filterResult2.getFilterGroup()[0],
                    filterRow.getRightBracket(), filterRow.getLogic().toString());
        }
        if (StringUtils.isNotBlank(filterResult2.getFilterGroup()[1])) {
            strSql[1] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), filterResult2.getFilterGroup()[1],
                    filterRow.getRightBracket(), filterRow.getLogic().getName());
        }
        // QFilter parts pass through unchanged; only the two strings are rebuilt, and the empty
        // flag is copied from the row's result.
        FilterResult filterResult = new FilterResult(strSql, filterResult2.getQFilter(), filterResult2.getQFilters());
        filterResult.setEmpty(filterResult2.isEmpty());
        return filterResult;
    }

    private FilterResult getCondition(FilterRow filterRow, boolean returnSQL) {
        String[] strSql = {"", ""};
        FilterResult filterResult2 = makeCondition(filterRow);
        String[] conditionResult = filterResult2.getFilterGroup();
        // When returnSQL is false, both slots receive the getName() rendering from slot 1, so
        // callers reading slot 0 still get that form.
        if (returnSQL) {
            strSql[0] = conditionResult[0];
            strSql[1] = conditionResult[1];
        } else {
            strSql[0] = conditionResult[1];
            strSql[1] = conditionResult[1];
        }
        FilterResult filterResult = new FilterResult(strSql, filterResult2.getQFilter(), filterResult2.getQFilters());
        // The tags let joinAndOrFilterResult decide whether the row extends the current AND group
        // or ends it at an OR. The per-row bracket counts are summed there to track balance.
        filterResult.setLogicOperate(filterRow.getLogic());
        filterResult.setCountOfBracket(countBracket(filterRow));
        filterResult.setEmpty(filterResult2.isEmpty());
        return filterResult;
    }

    /**
     * Processes one segment whose brackets balanced out. Partial groups collect in a local deque,
     * which is folded and appended to the caller's deque as exactly one entry. Returns the bracket
     * count left on the accumulator, which the caller adds to its running total. Rows may also be
     * drawn from the main queue while a left bracket stays open.
     */
    private int popMinQueueFilterResult(Deque<FilterResult> orFilterResults, Deque<FilterRow> minQueue,
        Queue<FilterRow> queue, boolean returnSQL) {
        // 组合括号内的过滤条件
        FilterResult andFilterResult = createAndFilterResult();
        Deque<FilterRow> minStack = new LinkedList<>();
        Deque<FilterResult> thisOrFilterResults = new ArrayDeque<>();
        boolean isRerverseOrder = false;
        // 解析从左到右的队列
        // 开头的filterRow存在左括号/或者包含右括号，将括号内的组合形成一个结果集#andFilterResult
        while (!minQueue.isEmpty()) {
            // 当同一序列内，如果存在右括号或者是or，将改变结合方式,从右往左开始解析
            FilterRow filterRow = minQueue.peekLast();
            // The segment's last row picks the path: with no right bracket and no OR link it can
            // be joined directly, otherwise its bracketed group is rebuilt from the right.
            if (!StringUtils.isNotEmpty(filterRow.getRightBracket()) && filterRow.getLogic() != LogicOperate.OR) {
                andFilterResult = joinLeftFilterRows(minQueue, queue, returnSQL, andFilterResult, thisOrFilterResults,
                    isRerverseOrder);
            } else {
                // After one right-to-left pass, the rest of this segment is also taken from the
                // back, so parseBlanceFilterRows keeps the same direction.
                isRerverseOrder = true;
                // 从右往左开始解析
                andFilterResult =
                    parseRightToLeft(minQueue, returnSQL, andFilterResult, minStack, thisOrFilterResults);
            }
        }
        orFilterResults.add(pollOrFilterResults(thisOrFilterResults));
        return andFilterResult.getCountOfBracket();

    }

    @NotNull
    private static FilterResult createAndFilterResult() {
        // AND is the starting logic, so the first condition combined into a fresh accumulator is
        // joined with AND.
        FilterResult andFilterResult = new FilterResult(new String[] {"", ""}, null, new ArrayList());
        andFilterResult.setLogicOperate(LogicOperate.AND);
        return andFilterResult;
    }

    /**
     * Advances the accumulator according to its bracket balance. A positive balance means a left
     * bracket is still open, so rows are pulled from the main queue beyond this segment until it
     * closes. A negative balance means a right bracket is pending, so the segment's last row is
     * joined in front. Zero hands over to parseBlanceFilterRows.
     */
    private FilterResult joinLeftFilterRows(Deque<FilterRow> minQueue, Queue<FilterRow> queue, boolean returnSQL,
        FilterResult andFilterResult, Deque<FilterResult> thisOrFilterResults, boolean isReverseOrder) {
        FilterResult thisAndFilterResult = andFilterResult;
        // 左括号尚未闭合
        if (thisAndFilterResult.getCountOfBracket() > 0) {
            // An open bracket with nothing left in the main queue can never be closed, so the
            // filter is rejected.
            if (thisAndFilterResult.getCountOfBracket() > 0 && queue.isEmpty()) {
                throw new KDBizException(BosErrorCode.filterSqlBuilder,
                    ResManager.loadKDString("左括号与右括号不匹配，请重新设置。", "FilterSqlBuilder_0", "bos-entity-metadata"));
            }
            // 获取过滤条件，形成临时集合
            while (thisAndFilterResult.getCountOfBracket() > 0 && !queue.isEmpty()) {
                FilterRow filterRow = queue.poll();
                FilterResult thisCondition = getCondition(filterRow, returnSQL);
                // Rows pulled here follow the accumulator in reading order, hence addFirst false.
                thisAndFilterResult =
                    joinAndOrFilterResult(thisCondition, thisOrFilterResults, thisAndFilterResult, false);
            }
            // A balanced accumulator is merged with the partial results into one entry; an
            // unbalanced one is returned as it is.
            thisAndFilterResult = appendLeftFilterResult0(thisAndFilterResult, thisOrFilterResults);
        } else if (thisAndFilterResult.getCountOfBracket() < 0) {
            // This row comes before the accumulated rows in reading order, so it is taken from the
            // back and joined with addFirst true.
            FilterRow filterRow = minQueue.removeLast();
            FilterResult thisCondition = getCondition(filterRow, returnSQL);
            thisAndFilterResult = joinAndOrFilterResult(thisCondition, thisOrFilterResults, thisAndFilterResult, true);
            thisAndFilterResult = appendLeftFilterResult1(thisAndFilterResult, thisOrFilterResults);
        } else {
            thisAndFilterResult = parseBlanceFilterRows(minQueue, returnSQL, thisOrFilterResults, isReverseOrder,
                thisAndFilterResult);
        }
        return thisAndFilterResult;
    }

    /**
     * Consumes rows while the accumulator stays balanced: from the front, or from the back after a
     * right-to-left pass. It stops as soon as a row leaves a bracket open or unmatched, and leaves
     * the rest for the next round of popMinQueueFilterResult.
     */
    private FilterResult parseBlanceFilterRows(Deque<FilterRow> minQueue, boolean returnSQL,
        Deque<FilterResult> thisOrFilterResults, boolean isReverseOrder, FilterResult andFilterResult) {
        FilterResult thisAndFilterResult;
        FilterResult thisCondition;
        thisAndFilterResult = andFilterResult;
        while (thisAndFilterResult.getCountOfBracket() == 0 && !minQueue.isEmpty()) {
            FilterRow filterRow;
            if (isReverseOrder) {
                filterRow = minQueue.removeLast();
            } else {
                filterRow = minQueue.poll();
            }
            thisCondition = getCondition(filterRow, returnSQL);
            thisAndFilterResult =
                joinAndOrFilterResult(thisCondition, thisOrFilterResults, thisAndFilterResult, isReverseOrder);
        }
        if (!isReverseOrder) {
            thisAndFilterResult = appendLeftFilterResult0(thisAndFilterResult, thisOrFilterResults);
        } else {
            // In reverse mode the accumulator goes to the front of the partial results and the
            // deque collapses to one entry. The accumulator itself is still returned unchanged.
            appendLeftFilterResult2(thisAndFilterResult, thisOrFilterResults);
        }
        return thisAndFilterResult;
    }

    /**
     * Pushes rows from the back of minQueue onto minStack until they balance at a row that opens a
     * bracket, or until minQueue runs out. Popping the stack then yields that group in reading
     * order, and only one group is handled per call. Example: for rows A, (B OR, C) it pushes C
     * (balance -1) and then B (balance 0, with a left bracket), unwinds B and C, and leaves A for
     * the caller.
     */
    private FilterResult parseRightToLeft(Deque<FilterRow> minQueue, boolean returnSQL, FilterResult andFilterResult,
        Deque<FilterRow> minStack, Deque<FilterResult> orFilterResults) {
        FilterResult thisAndFilterResult = andFilterResult;
        // countOfBracket is the balance across the whole unwinding, seeded from the accumulator;
        // minQueueCountOfBracket tracks only the rows pushed in this call.
        int countOfBracket = andFilterResult.getCountOfBracket();
        int minQueueCountOfBracket = 0;
        while (!minQueue.isEmpty()) {
            FilterRow filterRow = minQueue.removeLast();

            minQueueCountOfBracket += countBracket(filterRow);

            minStack.push(filterRow);
            Deque<FilterResult> thisOrFilterResults;
            if ((minQueueCountOfBracket == 0 && StringUtils.isNotEmpty(filterRow.getLeftBracket()))
                || minQueue.isEmpty()) {
                thisOrFilterResults = new ArrayDeque<>();
                FilterRow preFilterRow = null;
                while (!minStack.isEmpty()) {
                    filterRow = minStack.pop();
                    FilterRow nextFilterRow = minStack.peek();
                    countOfBracket += countBracket(filterRow);
                    FilterResult thisCondition = getCondition(filterRow, returnSQL);
                    // Each unwound row joins the accumulator. The group is then closed into
                    // orFilterResults in three cases: the overall balance is back to zero; this
                    // row has a right bracket and is the first row unwound, balances the previous
                    // row or follows an OR-linked row; or the next row on the stack opens a
                    // bracket.
                    thisAndFilterResult = joinAndOrFilterResult(thisCondition, thisOrFilterResults,
                        thisAndFilterResult, false);
                    // 添加左面的条件,or 或者左括号结束位置
                    thisAndFilterResult = appendLeftFilterResult(thisAndFilterResult, orFilterResults,
                        thisOrFilterResults,
                        countOfBracket == 0
                            || (preFilterRow == null || countBracket(filterRow) + countBracket(preFilterRow) == 0
                            || preFilterRow.getLogic() == LogicOperate.OR) && StringUtils.isNotEmpty(
                            filterRow.getRightBracket())
                            || nextFilterRow != null && StringUtils.isNotEmpty(nextFilterRow.getLeftBracket()));
                    // Remembered so that the next row's close test can pair their bracket counts
                    // and read this row's logic.
                    preFilterRow = filterRow;
                    // 说明所有的括号(or)已经结束
                    if (minStack.isEmpty() && countOfBracket == 0) {
                        // Once the stack and the overall balance both reach zero, the gathered
                        // groups collapse into a single entry covering the whole bracketed span.
                        FilterResult filterResult = joinOrQfilterResults(orFilterResults);
                        orFilterResults.clear();
                        orFilterResults.add(filterResult);
                    }
                }
                // Stops after one group even if minQueue still holds rows; popMinQueueFilterResult
                // loops back for them.
                break;
            }
        }

        return thisAndFilterResult;
    }

    /**
     * Puts the accumulator before the partial results and replaces the whole deque with their
     * fold, leaving exactly one entry.
     */
    private void appendLeftFilterResult2(FilterResult andFilterResult, Deque<FilterResult> thisOrFilterResults) {
        thisOrFilterResults.addFirst(andFilterResult);
        thisOrFilterResults.push(pollOrFilterResults(thisOrFilterResults));
    }

    /**
     * When no bracket is left open, prepends the accumulator, collapses the deque to one entry and
     * returns a fresh AND accumulator that keeps the old bracket count. Otherwise the accumulator
     * is returned as it is, so more rows can join it.
     */
    private FilterResult appendLeftFilterResult1(FilterResult andFilterResult, Deque<FilterResult> thisOrFilterResults) {
        if (andFilterResult.getCountOfBracket() <= 0) {
            thisOrFilterResults.addFirst(andFilterResult);
            FilterResult joinPartFilterResults = joinPartFilterResults(thisOrFilterResults);
            joinPartFilterResults.setCountOfBracket(andFilterResult.getCountOfBracket());
            return joinPartFilterResults;
        }
        return andFilterResult;
    }

    /**
     * Works like appendLeftFilterResult1 but appends at the end to match left-to-right reading,
     * and skips an empty accumulator so no blank entry enters the fold.
     */
    private FilterResult appendLeftFilterResult0(FilterResult andFilterResult, Deque<FilterResult> thisOrFilterResults) {
        if (andFilterResult.getCountOfBracket() <= 0) {
            if (andFilterResult.isNotEmpty()) {
                thisOrFilterResults.add(andFilterResult);
            }
            FilterResult joinPartFilterResults = joinPartFilterResults(thisOrFilterResults);
            joinPartFilterResults.setCountOfBracket(andFilterResult.getCountOfBracket());
            return joinPartFilterResults;
        }
        return andFilterResult;
    }

    /**
     * When isNeedCombineOr is set, closes the current group. The non-empty accumulator joins the
     * partial results, their fold becomes one entry of orFilterResults and the partial deque is
     * emptied. A fresh AND accumulator carries the bracket count forward.
     */
    private FilterResult appendLeftFilterResult(FilterResult andFilterResult, Deque<FilterResult> orFilterResults,
        Deque<FilterResult> thisOrFilterResults, boolean isNeedCombineOr) {
        if (isNeedCombineOr) {
            if (andFilterResult.isNotEmpty()) {
                thisOrFilterResults.add(andFilterResult);
            }
            FilterResult filterResult = pollOrFilterResults(thisOrFilterResults);
            thisOrFilterResults.clear();
            FilterResult thisAndFilterResult = createAndFilterResult();
            thisAndFilterResult.setCountOfBracket(andFilterResult.getCountOfBracket());
            orFilterResults.add(filterResult);
            return thisAndFilterResult;
        }
        return andFilterResult;
    }

    /**
     * Collapses the deque into a single element left inside it and returns a new empty AND
     * accumulator, whose bracket count callers overwrite.
     */
    private FilterResult joinPartFilterResults(Deque<FilterResult> thisOrFilterResults) {
        FilterResult thisAndFilterResult;
        thisAndFilterResult = createAndFilterResult();

        thisOrFilterResults.add(pollOrFilterResults(thisOrFilterResults));

        return thisAndFilterResult;
    }

    /**
     * Merges one row's condition into the running AND accumulator. A row followed by AND is
     * combined with it: addFirst true makes the accumulator the receiver of combineResult, false
     * makes the condition the receiver. Bracket counts are summed, so 1 + (-1) = 0 closes a group.
     * A row followed by OR ends the group in joinOrLogcOperateResult. Any other logic value drops
     * the condition and leaves the accumulator unchanged.
     */
    private FilterResult joinAndOrFilterResult(FilterResult filterResult, Deque<FilterResult> orFilterResults,
        FilterResult andFilterResult, boolean addFirst) {
        FilterResult thisAndFilterResult;
        if (filterResult.getLogicOperate() == LogicOperate.AND) {
            if (addFirst) {
                thisAndFilterResult = andFilterResult.combineResult(filterResult, andFilterResult.getLogicOperate());
                thisAndFilterResult.setLogicOperate(andFilterResult.getLogicOperate());
            } else {
                thisAndFilterResult = filterResult.combineResult(andFilterResult, filterResult.getLogicOperate());
                thisAndFilterResult.setLogicOperate(filterResult.getLogicOperate());
            }
            thisAndFilterResult
                .setCountOfBracket(andFilterResult.getCountOfBracket() + filterResult.getCountOfBracket());
        } else if (filterResult.getLogicOperate() == LogicOperate.OR) {
            thisAndFilterResult = joinOrLogcOperateResult(filterResult, orFilterResults, andFilterResult, addFirst);
        } else {
            thisAndFilterResult = andFilterResult;
        }
        return thisAndFilterResult;
    }

    /**
     * Ends the current AND group at a row followed by OR. Reading left to right, the row is
     * combined with the accumulator, tagged OR and appended as one entry. With addFirst, the
     * accumulator and the existing entries are folded first, and the deque is rebuilt as the row
     * followed by that fold. An empty accumulator contributes only the row itself.
     */
    private FilterResult joinOrLogcOperateResult(FilterResult filterResult, Deque<FilterResult> orFilterResults,
        FilterResult andFilterResult, boolean addFirst) {
        FilterResult thisAndFilterResult;
        if (andFilterResult.isNotEmpty()) {
            if (addFirst) {
                orFilterResults.addFirst(andFilterResult);
                FilterResult pollOrFilterResults = pollOrFilterResults(orFilterResults);
                orFilterResults.clear();
                orFilterResults.add(filterResult);
                orFilterResults.add(pollOrFilterResults);
            } else {
                thisAndFilterResult =
                    filterResult.combineResult(andFilterResult, andFilterResult.getLogicOperate());
                thisAndFilterResult.setLogicOperate(filterResult.getLogicOperate());
                orFilterResults.add(thisAndFilterResult);
            }
        } else {
            if (addFirst) {
                orFilterResults.addFirst(filterResult);
            } else {
                orFilterResults.add(filterResult);
            }
        }
        thisAndFilterResult = new FilterResult(new String[] {"", ""}, null, new ArrayList());
        thisAndFilterResult.setLogicOperate(LogicOperate.AND);
        thisAndFilterResult.setCountOfBracket(andFilterResult.getCountOfBracket() + filterResult.getCountOfBracket());
        return thisAndFilterResult;
    }

    /**
     * Drives the whole parse. Rows move from the queue into minQueue while a running bracket
     * balance is kept. A segment is cut where the balance is zero at a row with a right bracket or
     * an OR link. For example, rows A (AND), B (OR), C (AND) without brackets cut [A, B] at B and
     * leave C for after the loop.
     */
    private FilterResult popQueueFilterResult(Deque<FilterRow> queue, boolean returnSQL) {
        FilterResult andFilterResult = createAndFilterResult();
        Deque<FilterResult> orFilterResults = new ArrayDeque<>();
        Deque<FilterResult> thisOrFilterResults = new ArrayDeque<>();
        Deque<FilterRow> minQueue = new ArrayDeque<>(10);
        createAndFilterResult();

        int countOfBracket = 0;
        int currentCountOfBracket = 0;

        while (!queue.isEmpty()) {
            // 从左至右组合括号内的过滤条件
            FilterRow filterRow = queue.poll();
            minQueue.add(filterRow);

            currentCountOfBracket += countBracket(filterRow);

            if ((currentCountOfBracket == 0) && (!StringUtils.isEmpty(filterRow.getRightBracket())
                || filterRow.getLogic() == LogicOperate.OR)) {

                // countOfBracket sums what each segment leaves unbalanced. Only when it is zero
                // does the segment's fold move to orFilterResults as a finished entry.
                countOfBracket += popMinQueueFilterResult(thisOrFilterResults, minQueue, queue, returnSQL);
                if (countOfBracket == 0) {
                    orFilterResults.add(pollOrFilterResults(thisOrFilterResults));
                    thisOrFilterResults.clear();
                }
            } else if (!StringUtils.isEmpty(filterRow.getRightBracket()) && currentCountOfBracket < 0) {
                // A right bracket that drives the balance below zero has no matching left bracket
                // before it, so parsing stops here.
                KDBizException thisException = new KDBizException(BosErrorCode.filterSqlBuilder,
                    ResManager.loadKDString("左括号与右括号不匹配，请重新设置。", "FilterSqlBuilder_0", "bos-entity-metadata"));
                // The span records the offending row; the throw that follows still propagates the
                // exception if the span call returns normally.
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "popQueueFilterResult")) {
                    span.addLocaleTag("filterRow", filterRow);
                    span.throwException(thisException);
                }
                throw thisException;
            }
        }

        // Rows after the last cut form a final segment, and its result goes straight into
        // orFilterResults.
        if (!minQueue.isEmpty()) {
            countOfBracket += popMinQueueFilterResult(orFilterResults, minQueue, queue, returnSQL);
        }

        while (!queue.isEmpty()) {
            if (StringUtils.isEmpty(queue.peek().getLeftBracket())) {
                FilterRow filterRow = queue.poll();
                FilterResult thisCondition = getCondition(filterRow, returnSQL);
                countOfBracket += thisCondition.getCountOfBracket();
                andFilterResult =
                    joinAndOrFilterResult(thisCondition, orFilterResults, andFilterResult, false);
            }
        }
        // Any bracket left open or unmatched across all segments rejects the filter.
        if (countOfBracket != 0) {
            throw new KDBizException(BosErrorCode.filterSqlBuilder,
                ResManager.loadKDString("左括号与右括号不匹配，请重新设置。", "FilterSqlBuilder_0", "bos-entity-metadata"));
        }
        // Folds the finished entries into one result in reading order.
        return joinOrQfilterResults(orFilterResults);

    }

    /**
     * Replays the finished entries through joinAndOrFilterResult using each entry's own logic tag,
     * so AND-tagged entries merge and OR-tagged entries close groups. A non-empty remainder is
     * added last, and everything is folded into one result.
     */
    private FilterResult joinOrQfilterResults(Deque<FilterResult> orFilterResults) {
        FilterResult joinAndOrFilterResult = createAndFilterResult();
        Deque<FilterResult> thisOrFilterResults = new ArrayDeque<>();
        for (FilterResult orFilterResult : orFilterResults) {
            joinAndOrFilterResult =
                joinAndOrFilterResult(orFilterResult, thisOrFilterResults, joinAndOrFilterResult, false);
        }
        if (!joinAndOrFilterResult.isEmpty()) {
            thisOrFilterResults.add(joinAndOrFilterResult);
        }
        return pollOrFilterResults(thisOrFilterResults);
    }

    /**
     * Left fold from the front: each entry becomes the receiver of combineResult with the running
     * result, joined by the logic tag of the previous entry, and then passes on its own tag. The
     * operator between two entries therefore comes from the left one, just as each row carries the
     * operator to its next row. An empty deque yields an empty AND result, and the deque is left
     * empty.
     */
    private FilterResult pollOrFilterResults(Deque<FilterResult> orFilterResults) {
        FilterResult filterResult2 = createAndFilterResult();
        while (!orFilterResults.isEmpty()) {
            FilterResult fResult = orFilterResults.poll();
            filterResult2 = fResult.combineResult(filterResult2, filterResult2.getLogicOperate());
            filterResult2.setLogicOperate(fResult.getLogicOperate());
        }
        orFilterResults.clear();
        return filterResult2;
    }

    /**
     * Gives every non-null row its position in the original list, so skipped rows still count, and
     * then queues only rows with a named filter field. With ignoreBlankValue, a row with an empty
     * value is kept only if its compare type is set and needs no input.
     */
    private FilterResult getFilterResult(List<FilterRow> filterRows, boolean returnSQL, boolean ignoreBlankValue) {
        Deque<FilterRow> queue = new ArrayDeque<>(10);
        int i = 0;
        while (i < filterRows.size()) {
            FilterRow filterRow = filterRows.get(i);
            if (filterRow != null) {
                filterRow.setRowIndex(i);
            }
            if (filterRow != null && filterRow.getFilterField() != null
                && !StringUtils.isEmpty(filterRow.getFilterField().getFieldName())) {
                // 忽略空值时，跳过需要输入值但值为空的条件
                if (!ignoreBlankValue || !filterRow.getValue().isEmpty()
                    || (filterRow.getCompareType() != null && !filterRow.getCompareType().isNeedInput())) {
                    // getValue() is only read when ignoreBlankValue is true.
                    queue.add(filterRow);
                }
            }
            i++;
        }
        return popQueueFilterResult(queue, returnSQL);
    }

    /**
     * Strips one trailing operator token of each listed kind from slot 0 only, in the fixed order
     * shown, and each check sees the string left by the previous one. For example, "a = 1 AND"
     * loses its last three characters at the first check and becomes "a = 1 ". Slot 1 is left as
     * returned.
     */
    private FilterResult buildFilter(List<FilterRow> filterRows, boolean returnSQL, boolean ignoreBlankValue) {
        FilterResult filterResult = getFilterResult(filterRows, returnSQL, ignoreBlankValue);
        String strFilter = filterResult.getFilterGroup()[0].trim();
        if (strFilter.endsWith("AND")) {
            strFilter = strFilter.substring(0, strFilter.length() - 3);
        }
        if (strFilter.endsWith(LogicOperate.AND.getName())) {
            strFilter = strFilter.substring(0, strFilter.length() - 2);
        }
        if (strFilter.endsWith(LogicOperate.OR.getName())) {
            strFilter = strFilter.substring(0, strFilter.length() - 2);
        }
        if (strFilter.endsWith("NONE")) {
            strFilter = strFilter.substring(0, strFilter.length() - 4);
        }
        if (strFilter.endsWith("&&")) {
            strFilter = strFilter.substring(0, strFilter.length() - 2);
        }
        if (strFilter.endsWith("OR")) {
            strFilter = strFilter.substring(0, strFilter.length() - 2);
        }
        if (strFilter.endsWith("||")) {
            strFilter = strFilter.substring(0, strFilter.length() - 2);
        }
        filterResult.getFilterGroup()[0] = strFilter;
        return filterResult;
    }

    /**
     * 去除前后过滤的逻辑运算符
     */
    private String trimAnd(boolean returnSQL, String filter) {
        // A leading " AND" is removed by dropping the first five characters, and a trailing "AND "
        // by dropping the first character and the last five. With returnSQL, a non-blank result is
        // wrapped, so "a = 1" becomes "( a = 1 )".
        String filterTmp = filter;
        if (filterTmp.startsWith(" AND")) {
            filterTmp = filterTmp.substring(5, filterTmp.length());
        }

        if (filterTmp.endsWith("AND " )) {
            filterTmp = filterTmp.substring(1, filterTmp.length() - 5);
        }

        if (returnSQL && StringUtils.isNotBlank(filterTmp)) {
            filterTmp = "( " + filterTmp + " )";
        }
        return filterTmp;
    }

    /**
     * 将filterObj转换为where条件表达式
     *
     * @param returnSQL 是否返回SQL
     * @param ignoreBlankValue 是否忽略值为空的条件
     */
    public FilterResult buildFilter(FilterObject filterObj, boolean returnSQL, boolean ignoreBlankValue) {
        FilterResult filterResult2;
        String[] strSql = {"", ""};
        // The rows are copied into a fresh list before parsing; the row objects are shared, so
        // setRowIndex updates them in place.
        List<FilterRow> filterRows = new ArrayList<>();
        filterRows.addAll(filterObj.getFilterRows());
        filterResult2 = buildFilter(filterRows, returnSQL, ignoreBlankValue);
        // Both slots are trimmed and, with returnSQL, parenthesised. The QFilter parts and the
        // empty flag carry over to the new result.
        strSql[0] = trimAnd(returnSQL, filterResult2.getFilterGroup()[0]);
        strSql[1] = trimAnd(returnSQL, filterResult2.getFilterGroup()[1]);
        FilterResult filterResult = new FilterResult(strSql, filterResult2.getQFilter(), filterResult2.getQFilters());
        filterResult.setEmpty(filterResult2.isEmpty());
        return filterResult;

    }

}
