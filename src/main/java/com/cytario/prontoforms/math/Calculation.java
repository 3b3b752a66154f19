/*
 * Evaluates a form calculation given as a list of elements in postfix (reverse Polish) order,
 * using a stack of doubles. Constants and question answers push values. Each operation element
 * pops its operands (one for ln and log, two for the others), applies eval and pushes the result,
 * and the expression is valid only if exactly one value remains. Question answers are looked up
 * through the parent QuestionWrapper, and the element's empty-question value, or 0, stands in for
 * ignored, incompatible or unanswered questions.
 */
package com.cytario.prontoforms.math;

import com.cytario.forms.CalculationException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.CalculationElement;

import java.util.List;
import java.util.Stack;

public class Calculation {

    /**
     * Token codes returned by getTokenType. eval switches only on the operator codes; any other
     * code falls through with a result of 0.
     */
    private static final int UNARYMINUS = 5;
    private static final int OPDIV  = 0;
    private static final int OPMULT = 1;
    private static final int OPADD  = 2;
    private static final int OPSUBT = 3;
    private static final int OPEXP  = 4;
    private static final int LPAREN = 6;
    private static final int RPAREN = 7;
    private static final int NUMBER = 8;
    private static final int NULL   = 9;
    private static final int OPLN   = 10;
    private static final int OPLOG  = 11;
    private static final int ERROR  = -1;

    /**
     * Element types are compared case-insensitively, and types other than Operation, Question and
     * Constant are skipped. Example: Constant 6, Constant 2, Operation "/" pushes 6 and 2, pops 2
     * then 6, and pushes 3, which is returned.
     */
    public static double calculate(List<CalculationElement> calculationElements, QuestionWrapper parent)
            throws CalculationException, QuestionNotFoundException {

        Stack<Double> stack = new Stack<>();

        int n = calculationElements.size();

        for (int i = 0; i < n; ++i) {
            CalculationElement element = calculationElements.get(i);
            String elementType = element.getElementType();

            if (elementType.equalsIgnoreCase("Operation")) {
                // Only the first character of the operation string selects the operator.
                int token = getTokenType(element.getOperation().charAt(0));

                // Log and ln take one operand, so eval gets a null left operand.
                if (token == OPLN || token == OPLOG) {
                    if (stack.size() < 1)
                        throw new CalculationException(String.format(Constants.getString(R.string.CalculationInvalidExpr), ""));

                    double op2 = stack.pop();
                    stack.push(eval(null, token, op2));
                }
                else {
                    if (stack.size() < 2)
                        throw new CalculationException(String.format(Constants.getString(R.string.CalculationInvalidExpr), ""));

                    // The first pop is the right operand. With 10 then 4 pushed, "-" gives 10 - 4
                    // = 6, not -6.
                    Double op2 = stack.pop();
                    double op1 = stack.pop();
                    stack.push(eval(op1, token, op2));
                }
            } else if (elementType.equalsIgnoreCase("Question")) {
                final QuestionWrapper q = parent.findQuestion(element.getQuestionId());
                // A non-numeric empty-question value throws NumberFormatException straight out of
                // calculate, because only the answer conversion below is inside the try.
                if (q.isIgnored() || !q.hasCompatibleAnswer()) {
                    // use skip question default value
                    double val = element.getEmptyQuestionValue() == null ? 0 : Double.parseDouble(element.getEmptyQuestionValue());
                    stack.push(val);
                }
                else {
                    final QuestionAnswer qa = q.toQuestionAnswer();
                    // Only the first answer is used; a null or empty answer list falls back to the
                    // empty-question value.
                    final List answers = qa.getAnswers();
                    Object o = null;
                    if (answers != null && answers.size() > 0) {
                        o = answers.get(0);
                    }
                    if (o == null) {
                        // no answer value, use skip question default value
                        double val = element.getEmptyQuestionValue() == null ? 0 : Double.parseDouble(element.getEmptyQuestionValue());
                        stack.push(val);
                        continue;
                    }

                    // non-numeric answers are reported as invalid values
                    try {
                        final QuestionDataType enumDataType = QuestionDataType.fromValue(qa.getQuestionDataType());
                        double result;
                        // Currency answers are read as CurrencyAnswer values and durations as
                        // Longs; every other type is parsed from its string form.
                        switch (enumDataType) {
                            case CURRENCY:
                                result = ((CurrencyAnswer) o).getValue();
                                break;

                            case DURATION:
                                result = ((Long) o).doubleValue();
                                break;

                            default:
                                result = Double.parseDouble(o.toString());
                                break;
                        }
                        // Unary minus applies only to answered questions. Default values and
                        // constants are pushed unchanged.
                        if (element.getUnaryMinus())
                            result *= -1;
                        stack.push(result);
                    }
                    catch(final NumberFormatException nfe) {
                        // Converts a parse failure into a CalculationException whose message
                        // includes the offending answer.
                        throw new CalculationException(String.format(
                                Constants.getString(R.string.CalculationInvalidValue),o), nfe);
                    }
                }
            } else if (elementType.equalsIgnoreCase("Constant")) {
                // A missing constant counts as 0.
                double val = element.getConstant() == null ? 0 : Double.parseDouble(element.getConstant());
                stack.push(val);
            }
        }

        // An empty list, or leftover operands with no operator joining them, leaves a stack size
        // other than 1 and is reported as an invalid expression.
        if (stack.size() != 1)
            throw new CalculationException(String.format(Constants.getString(R.string.CalculationInvalidExpr), ""));

        return stack.pop();
    }

    /**
     * A null op1 is accepted only for ln and log, which use just op2. Only division by zero is
     * rejected; the other results follow IEEE doubles, so ln(0) gives negative infinity and the
     * log of a negative value gives NaN.
     */
    private static Double eval(Double op1, int oper, Double op2)
            throws CalculationException {

        double result = 0;

        if (op1 == null && oper != OPLN && oper != OPLOG)
            throw new CalculationException(Constants.getString(R.string.CalculationGeneralError));

        double x = (op1 != null) ? op1: 0;
        double y = op2;

        switch (oper) {
            case OPDIV:
                if (y == 0)
                    throw new CalculationException(Constants.getString(R.string.CalculationDivByZero));

                result = x / y;
                break;
            case OPMULT:
                result = x * y;
                break;
            case OPADD:
                result = x + y;
                break;
            case OPSUBT:
                result = x - y;
                break;
            case OPEXP:
                result = Math.pow(x, y);
                break;
            case OPLOG:
                result = Math.log10(y);
                break;
            case OPLN:
                result = Math.log(y);
                break;
            case UNARYMINUS:
                result = -y;
                break;
        }

        return result;
    }

    /**
     * Both slash directions mean divide, '`' is base-10 log and '~' is natural log. Digits '0' to
     * '9' and '.' map to NUMBER, and any other character maps to ERROR.
     */
    private static int getTokenType(char c) {
        switch (c) {
            case '(': return LPAREN;
            case ')': return RPAREN;
            case '/':
            case '\\': return OPDIV;
            case '*': return OPMULT;
            case '+': return OPADD;
            case '-': return OPSUBT;
            case '^': return OPEXP;
            case '?': return NULL;
            case '`': return OPLOG;
            case '~': return OPLN;
            default:
                if (c == '.' || (c > '/' && c < ':')) {
                    return NUMBER;
                } else {
                    return ERROR;
                }
        }
    }
}
